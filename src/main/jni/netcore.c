/*
 * netcore: NewConnection 的本地方法，与推送服务器之间的 TCP 连接。
 * 推送服务器地址：UrlHelper.host(PUSH_DEFAULT_HOST)（设置 caltador.host），端口 PUSH_PORT。
 * 每个报文为 4 字节大端长度 + JSON 正文；recvdata 只把完整的报文交给 recvPushHead。
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define PUSH_DEFAULT_HOST "192.168.200.13"
#define PUSH_PORT "8899"
#define RECV_WAIT_MS 60000              /* 等待数据的时间，超时返回 0 */
#define MAX_FRAME (16 * 1024 * 1024)    /* 超过此长度的报文头视为错误，原样交给 Java 处理 */

#define JNI_NAME(name) Java_com_garlerel_teamworkandroid_client_NewConnection_##name

/* 推送服务器主机：与应用的其它服务器地址同一设置（UrlHelper.host），默认 PUSH_DEFAULT_HOST */
static void push_host(JNIEnv *env, char *host, size_t size)
{
	jclass urls = (*env)->FindClass(env, "com/caltador/custom/util/UrlHelper");
	jmethodID get = (*env)->GetStaticMethodID(env, urls, "host", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, urls, get, (*env)->NewStringUTF(env, PUSH_DEFAULT_HOST));
	const char *s = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(host, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, value, s);
}

/* 连接推送服务器，返回 socket 描述符，失败返回 -1 */
JNIEXPORT jint JNICALL JNI_NAME(connpushserver)(JNIEnv *env, jobject thiz)
{
	char host[256];
	struct addrinfo hints, *res, *ai;
	int fd = -1;

	push_host(env, host, sizeof(host));
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, PUSH_PORT, &hints, &res) != 0) {
		return -1;
	}
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
		if (fd < 0) {
			continue;
		}
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			break;
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* 写出全部字节，返回写出的字节数，出错返回 -1 */
JNIEXPORT jint JNICALL JNI_NAME(sendMessage)(JNIEnv *env, jobject thiz, jint fd, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jsize sent = 0;

	while (sent < len) {
		ssize_t n = send(fd, bytes + sent, len - sent, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR) {
			continue;
		}
		if (n <= 0) {
			sent = -1;
			break;
		}
		sent += n;
	}
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return sent;
}

/* 读取已到达的数据并补齐最后一个报文，交给 recvPushHead；返回字节数，0 为暂无数据，负数为连接关闭或出错 */
JNIEXPORT jint JNICALL JNI_NAME(recvdata)(JNIEnv *env, jobject thiz, jint fd)
{
	struct pollfd pfd;
	size_t cap = 65536, n = 0, off = 0;
	char *buf;
	ssize_t r;
	int ready;

	pfd.fd = fd;
	pfd.events = POLLIN;
	pfd.revents = 0;
	ready = poll(&pfd, 1, RECV_WAIT_MS);
	if (ready == 0 || (ready < 0 && errno == EINTR)) {
		return 0;
	}
	if (ready < 0) {
		return -1;
	}
	buf = malloc(cap);
	if (buf == NULL) {
		return -1;
	}
	r = recv(fd, buf, cap, 0);
	if (r <= 0) {
		free(buf);
		return (r < 0 && (errno == EINTR || errno == EAGAIN)) ? 0 : -1;
	}
	n = r;
	for (;;) {
		size_t need;
		uint32_t flen = 0;
		while (n - off >= 4) {
			flen = ((uint32_t) (unsigned char) buf[off] << 24) | ((uint32_t) (unsigned char) buf[off + 1] << 16)
					| ((uint32_t) (unsigned char) buf[off + 2] << 8) | (unsigned char) buf[off + 3];
			if (flen == 0 || flen > MAX_FRAME) {
				off = n;
				break;
			}
			if (n - off - 4 < flen) {
				break;
			}
			off += 4 + flen;
		}
		if (off >= n) {
			break;
		}
		need = (n - off >= 4) ? off + 4 + flen : off + 4;
		if (need > cap) {
			char *bigger = realloc(buf, need);
			if (bigger == NULL) {
				free(buf);
				return -1;
			}
			buf = bigger;
			cap = need;
		}
		r = recv(fd, buf + n, need - n, 0);
		if (r < 0 && errno == EINTR) {
			continue;
		}
		if (r <= 0) {
			free(buf);
			return -1;
		}
		n += r;
	}

	jbyteArray array = (*env)->NewByteArray(env, (jsize) n);
	(*env)->SetByteArrayRegion(env, array, 0, (jsize) n, (const jbyte *) buf);
	free(buf);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID head = (*env)->GetMethodID(env, cls, "recvPushHead", "([B)I");
	(*env)->CallIntMethod(env, thiz, head, array);
	(*env)->DeleteLocalRef(env, array);
	return (jint) n;
}

/* 关闭连接：先 shutdown 唤醒阻塞在该连接上的接收线程 */
JNIEXPORT jint JNICALL JNI_NAME(closeSocket)(JNIEnv *env, jobject thiz, jint fd)
{
	if (fd <= 0) {
		return -1;
	}
	shutdown(fd, SHUT_RDWR);
	return close(fd);
}
