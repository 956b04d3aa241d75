/*
 * Drains the shared outgoing queue in HuangpuPushService onto one socket descriptor of a
 * NewConnection. The thread sleeps on waitObject until notifySending is called. It then takes
 * packets one at a time, frames each as a 4-byte length plus payload, and records it in
 * waitingPacket before writing. Packets that need a logged-in channel are parked in pausePacket
 * while the channel is not logged in. A send failure notifies the packet's callback, marks the
 * channel as errored and ends the thread, and exitThread ends it on purpose.
 */
package com.garlerel.teamworkandroid.client;

import com.garlerel.teamworkandroid.client.handler.ActionHandler;
import com.garlerel.teamworkandroid.client.packet.BasePacket;

import java.nio.ByteBuffer;

public class SocketSendThread extends Thread {
    private static final String TAG = SocketSendThread.class.getSimpleName();
    private BasePacket sendingPacket;  //保留在线程里面的原因，发送线程失败后，包能获得
    /**
     * Set by exitThread or after a send failure. Every loop rechecks it, so setting it together
     * with a wakeup ends run.
     */
    private boolean stopFlag = false;
    private Object waitObject = new Object();
    private NewConnection connection = null;
    private int socketFD = 0;

    public SocketSendThread(NewConnection connection, int socketFD) {
        this.connection = connection;
        this.socketFD = socketFD;
    }

    @Override
    public void run() {
        Logger.i(TAG, "send thread start run:");
        while (!stopFlag) {
            //待发送队列为空时等待唤醒，停止时跳出循环
            while (HuangpuPushService.getSendingPacketSize() <= 0 && !stopFlag) {
                synchronized (waitObject) {
                    try {
                        // 拿着锁再看一次：检查之后、等待之前发来的唤醒不会丢
                        if (HuangpuPushService.getSendingPacketSize() <= 0 && !stopFlag) waitObject.wait();
                        Logger.i(TAG, "sender wakeup " + socketFD);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Keeps sending until the queue is empty, then the outer loop goes back to waiting.
            while (HuangpuPushService.getSendingPacketSize() > 0 && !stopFlag) {
                Logger.i(TAG, "send thread start send:");
                try {
                    dowork();
                } catch (Exception e) {
                    e.printStackTrace();
                    //如果线程正常结束，不改变通道状态
                    if (!stopFlag) {
                        //如果是因为线程出错，则通道死
                        connection.channelStatus.set(NewConnection.CHANNEL_ERROR);
                    }
                    //并置停止状态，使该线程结束
                    stopFlag = true;
                    break;
                }

            }
            Logger.i(TAG, "send thread end send:");

        }
    }

    /**
     * The wait has no timeout, so after a packet is queued this call is what gets the thread
     * sending again.
     */
    public void notifySending() {
        synchronized (waitObject) {
            waitObject.notifyAll();
        }
    }

    /**
     * 发送数据
     *
     * @throws Exception
     */
    private void dowork() throws Exception {
        // The packet is off the queue before any check, so a packet that preSendProcess refuses
        // remains only in pausePacket.
        sendingPacket = HuangpuPushService.removeFirstSendingPacket();
        if (sendingPacket != null) {
            Logger.i(TAG, "send packet=" + sendingPacket);
            //预发送处理
            if (preSendProcess()) {
                byte[] bb = sendingPacket.getSendByte();
                if (bb != null) {
                    // The frame is a big-endian 4-byte length followed by the payload: a 10-byte
                    // payload gives a 14-byte buffer whose first int is 10.
                    ByteBuffer bytebuf = ByteBuffer.allocate(bb.length + 4);
                    bytebuf.putInt(bb.length);
                    bytebuf.put(bb);

                    try {
                        //先放入待返回队列：应答可能在发送返回之前就到达
                        if (sendingPacket.action != 6) HuangpuPushService.waitingPacket.add(sendingPacket);
                        // A short write counts as failure: for that 10-byte payload, any result
                        // from sendMessage other than 14 throws.
                        if (bb.length + 4 != connection.sendMessage(socketFD, bytebuf.array())) {
                            throw new Exception("sending error");
                        }

                        // After the closing packet goes out, the service-wide connection is marked
                        // not logged in, stopped and cleared.
                        if (sendingPacket.action == 6) {//关闭连接标识
                            if (HuangpuPushService.mConnection != null) {
                                HuangpuPushService.mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
                                HuangpuPushService.mConnection.stop();
                            }
                            HuangpuPushService.mConnection = null;
                        }
                        // Cleared only on success, so after a failure the field still holds the
                        // packet that failed.
                        sendingPacket = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.i(TAG, "sending error ");
                        // Undoes the registration made before the write, so no reply is waited
                        // for.
                        HuangpuPushService.waitingPacket.remove(sendingPacket);
                        if (sendingPacket != null && sendingPacket.callbackObject != null) {
                            sendingPacket.callbackObject.error = "send fail!";
                            sendingPacket.callbackObject.returnCode = ActionHandler.SEND_FAIL;
                            // The callback gets the request's action plus 1000; for example, 39
                            // becomes 1039, the value ReplyMessageStatusDefaultHandler uses as its
                            // action.
                            sendingPacket.callbackObject.action = sendingPacket.action + 1000;
                            sendingPacket.callbackObject.packetID = sendingPacket.packetID;
                            // Parsing and UI delivery run on a new thread, and the rethrow below
                            // lets run mark the channel errored and stop.
                            sendingPacket.callbackObject.callbackThread();
                        }
                        throw new Exception("sending error");
                    }

                }
            }
        }
    }

    /**
     * 发送前的处理
     *
     * @throws Exception
     */
    private boolean preSendProcess() throws Exception {
        boolean canSend = true;
        // Actions up to 7, plus 27 and 96, are always sent and move the channel to
        // CHANNEL_LOGINING. Every other action needs CHANNEL_LOGIN.
        if (sendingPacket.action > 7 && sendingPacket.action != 27 && sendingPacket.action != 96) {
            if (connection.getChannelStatus() != NewConnection.CHANNEL_LOGIN) {//通道未连接时，包入暂停队列，ping包丢弃
                if (sendingPacket.action != 1) {
                    Logger.i(TAG, "send thread add pausePacket " + sendingPacket.action);
                    HuangpuPushService.pausePacket.add(sendingPacket);
                } else {
                    Logger.i(TAG, "send thread ping remove " + sendingPacket.action);
                }
                // A false result makes dowork skip the write, and the packet is not put back on
                // the sending queue.
                canSend = false;
            }
        } else {
            connection.channelStatus.set(NewConnection.CHANNEL_LOGINING);
        }
        return canSend;
    }

    public void exitThread() {
        // Acts only once: a second call sees stopFlag already set and does nothing.
        if (!stopFlag) {
            stopFlag = true;
            notifySending();
            socketFD = 0;

            try {
                // The interrupt also breaks a wait that began after notifySending had already run.
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
