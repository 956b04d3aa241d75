package com.bridanix.networker.socket;

import com.bridanix.networker.core.NetStack;
import com.bridanix.networker.core.NetworkResponse;
import com.bridanix.networker.core.Request;
import com.bridanix.networker.utils.StreamTool;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketStack implements NetStack {


	@Override
	public NetworkResponse performRequest(Request<?> request) throws IOException, Exception {
		
		String address = request.getUrl();
		 int port = request.getPort();

		 Socket socket = new Socket(); 
		 try {
		 socket.connect(new InetSocketAddress(address, port), request.getTimeoutMs()); 
		 OutputStream  outputStream = socket.getOutputStream();
		 byte [] body = request.getBody();
		 outputStream.write(body);
		 
		 PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
		 return new NetworkResponse(StreamTool.readLine(inStream).getBytes());
		 } finally {
			 socket.close(); // 连同它的流一起关掉
		 }
	}
	
}
