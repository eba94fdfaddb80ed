/*
 * Connects to two TCP ports of one server named by the launching intent: an AT-command port, which
 * is sent "AT+U2W=CLIENT" and whose reply lines are logged, and a data port carrying UART text
 * both ways. To send, the UI thread stores the text in mStrMSG and posts a SENDURTE_TEXT tag to
 * tcp_socket_thread's handler. That handler also runs on the UI thread and forwards the tag to the
 * UART writer HandlerThread, which writes mStrMSG to the data socket. Data read from either socket
 * goes to myHandler for one shared log, and close_server, called from onDestroy, closes both
 * sockets and stops the threads.
 */
package mediatek.android.IoTManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class IoUartControl extends Activity {

	/**
	 * AT-command port; port_uart below is the data port, and both are parsed in onCreate before
	 * either thread starts.
	 */
	private int port;
	private int port_uart;
	private String host;
	private Button sendtext_button;
	private EditText text_edit;
	private tcp_socket_thread tthread;
	private tcp_socket_thread_uart tthread_uart;

	public void onDestroy(){
		close_server();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uartcontrol);
		text_edit = (EditText) findViewById (R.id.TargetEdit_uart_new);
		show_log = (TextView) findViewById (R.id.textView_uart1);	
		sendtext_button =(Button) findViewById (R.id.button_submit_uart);
		scrollview=(ScrollView)findViewById (R.id.scrollView);
		sendtext_button.setOnClickListener(SendtextListener);
		
		Intent intent=getIntent();
		// The JSON needs string values "atcomd_prot", "data_prot" and "ip"; each port is parsed
		// with Integer.valueOf, e.g. "9000" gives 9000, and a missing or non-numeric value throws
		// NumberFormatException.
		String server_info =intent.getStringExtra("uartserver");
		JSONObject data = null;
		String data_port = null;
		String atcomd_prot = null;
		String ip = null;
		try {
			data = new JSONObject(server_info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try{
			atcomd_prot = (String)data.get("atcomd_prot");
			data_port = (String)data.get("data_prot");
			ip = (String)data.get("ip");
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
    	host=ip;
    	port_uart=Integer.valueOf(data_port);
	    port=Integer.valueOf(atcomd_prot);
	    
	    tthread = new tcp_socket_thread();//at command thread
		// Both threads read host and their port when run starts, so the assignments above come
		// first; each connects on its own, so one can succeed while the other fails.
		tthread.start();
		tthread_uart = new tcp_socket_thread_uart();//uart data tx and rx thread
		tthread_uart.start();
    }	
	/**
	 * Closing the sockets stops the reader loops: the AT reader's readLine throws, and the UART
	 * reader sees isClosed or a failing read. tthread's handler runs on the UI looper, so only the
	 * UART writer thread needs quitting, which drops any queued text.
	 */
	public void close_server(){
	    try {
	    	if (tcp_socket_uart != null)
	    		tcp_socket_uart.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
	    	if (tcp_socket != null)
	    		tcp_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    if (tthread!= null ){
		    tthread.interrupt();
	    }	
	    if (tthread_uart!= null ){
		    tthread_uart.interrupt();
		    tthread_uart.writer.quit();
	}
	}
	/**
	 * Each socket is assigned by its thread at connect time and may still be null if close_server
	 * runs earlier.
	 */
	private Socket tcp_socket;
	private Socket tcp_socket_uart;
	private PrintWriter out;
	private PrintWriter out_uart;
	private ScrollView scrollview;
	private StringBuffer buf = new StringBuffer();
	private TextView show_log;
	/**
	 * Holds the last text from the button; the UART writer reads this field when it handles the
	 * tag, so it sends whatever the field holds at that moment.
	 */
	private String mStrMSG;	
	public void showInfo(String tip){
        new AlertDialog.Builder(this)
        .setTitle("waring")
        .setMessage(tip)
        .setPositiveButton
         ("sure", new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which)
             {}
        })
        .show();           
    }
	/**
	 * Pings host once, blocking up to 9 seconds; a non-zero status or an exec or interrupt failure
	 * shows the alert and disables the send button, so it must run on the UI thread.
	 */
	public void check_server(){
	    boolean  success ;
	    Process p = null ;
	    try {
	     p = Runtime.getRuntime().exec("ping -c 1 -w 9 " + host);
		  int status = p.waitFor();		 
		  if (status == 0) {
		   success = true ;		   
		  } else {
		   success = false ;
		  }
		  } catch (IOException e) {
		   success = false ;
		  } catch (InterruptedException e) {
		   success = false ;
		  } finally{
		        if (p != null) {
		            p.destroy();
		        }
		  }
		if (success!=true){
		       showInfo("connect server is timeout,please return first page");
		       sendtext_button.setEnabled(false);
		  }
    }
	/**
	 * Bound to the UI thread because it is created during activity construction without a looper;
	 * text is appended with no separator, and readLine strips line ends from AT replies, so
	 * entries run together.
	 */
	public Handler myHandler = new Handler(){
	public void handleMessage(Message msg)
	{  
	    if (msg.what== 17 )
	    {				
        Bundle bundle = msg.getData();
        buf.append(bundle.getString("msg"));	
        show_log.setText(buf.toString());
        scrollview.fullScroll(ScrollView.FOCUS_DOWN);	     	                     
        }
      }	
    };			
	View.OnClickListener SendtextListener = new View.OnClickListener() {
	public void onClick(View arg0) {
	            // Empty text only shows a warning; otherwise the text stays in mStrMSG and only
	            // the tag goes in the message.
	            mStrMSG = text_edit.getText().toString();
                if(mStrMSG.length()==0){
	           showInfo("please input ......");		   
	            }
                else{
                    Message msg =  new Message();
		            msg.what = 17 ;
		            Bundle bundle =  new Bundle();
		            bundle.clear();		
		            bundle.putString("msg",Command_type.SENDURTE_TEXT.toString());
		            msg.setData(bundle);
		            tthread.MyHandler.sendMessage(msg);
                    }		
	        }	
       };	
	class tcp_socket_thread extends Thread{
		/**
		 * Constructed with no looper argument while onCreate builds the thread object, so it runs
		 * on the UI thread, not on tcp_socket_thread; it forwards only the SENDURTE_TEXT tag and
		 * merely prints anything else.
		 */
		public Handler MyHandler = new Handler(){
		public void handleMessage(Message msg)
		{	
		    if (msg.what== 17 )
		    {	
		    Bundle bundle = msg.getData();
            System.out.println("send data to server====    "+bundle.getString("msg"));	
            if (bundle.getString("msg").equals(Command_type.SENDURTE_TEXT.toString())){
            Message msg1 =  new Message();
		    msg1.what = 17 ;
            Bundle bundle1 =  new Bundle();
		    bundle1.clear();		
		    bundle1.putString("msg",Command_type.SENDURTE_TEXT.toString());
		    msg1.setData(bundle1);
		    // If the UART writer's looper has been quit, this send returns false and nothing is
		    // written.
		    tthread_uart.Myhandler.sendMessage(msg1);
          }
            else{
                   System.out.println("=======send message successful===3  "+bundle.getString("msg"));
            }
            
		    }
		    }
		    		
		};
	public void run(){	
        // This single status message is sent after the try whichever path ran; a timeout prints no
        // stack trace.
        Message msg =  new Message();
	    msg.what = 17 ;
	    Bundle bundle =  new Bundle();
	    bundle.clear();	
	   	 try {
  			    tcp_socket = new Socket();
  			    tcp_socket.connect(new InetSocketAddress(host, port), 5000);
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(tcp_socket.getOutputStream())),true);   
				bundle.putString("msg","connect server successful");
	            msg.setData(bundle);
	            // Sent once right after connecting, before any reply is read; autoflush already
	            // flushes on println.
	            out.println("AT+U2W=CLIENT");
	            out.flush();
			   } catch (SocketTimeoutException e) {
				    bundle.putString("msg","connect server fail");
		            msg.setData(bundle);				    
			   } catch (IOException e) {
				    e.printStackTrace();
				    bundle.putString("msg","io control fail");
		            msg.setData(bundle);
			   }
			   myHandler.sendMessage(msg);
			   BufferedReader bff = null;		  			
			   String buffer;
			   try{
              
                // After a failed connect, getInputStream throws and the broad catch ends the
                // thread.
                bff = new BufferedReader(new InputStreamReader(tcp_socket.getInputStream()));			
				while(true) {
					// Lines are read only while the socket reports connected and its input is not
					// shut down; the end of the stream ends the loop.
					if(tcp_socket.isConnected() && !tcp_socket.isInputShutdown()){  
					if ((buffer = bff.readLine()) != null) {
				 	// readLine has already removed the line ending, so only this prefix and the
				 	// reply text are logged.
				 	String tempText = "[get server information is]--------> " + buffer;				
				    Message msg1 =  new Message();
				    msg1.what = 17 ;
				    Bundle bundle1 =  new Bundle();
				    bundle1.clear();
				    bundle1.putString("msg", tempText);
				    msg1.setData(bundle1);
				    myHandler.sendMessage(msg1);
				   }	  		  
				   else {
				       break;
				   }
				  }	
				 }
			  } catch (Exception ex) {
				  ex.printStackTrace();			  
			 }	
	      }
	    }
	class tcp_socket_thread_uart extends Thread{
	        // Runs on its own looper thread, so the text is written off the main thread; text that
	        // comes before the connection is up, or after it failed, is dropped.
	        private final HandlerThread writer = new HandlerThread("uart writer");
	        { writer.start(); }
	        /**
	         * writer is started in the instance block above before getLooper runs, because
	         * getLooper returns null for a thread that is not alive.
	         */
	        public Handler Myhandler = new Handler(writer.getLooper()){
	        public void handleMessage(Message msg)
			{
	            if (msg.what== 17 && out_uart != null)
	            {
				 Bundle bundle = msg.getData();
			     System.out.println("send data to server"+bundle.getString("msg"));	
			     // Only the SENDURTE_TEXT tag triggers a write; the bytes sent are mStrMSG plus
			     // the line separator added by println.
			     if (bundle.getString("msg").equals(Command_type.SENDURTE_TEXT.toString())){
			     System.out.println("send message ="+mStrMSG);
				 out_uart.println(mStrMSG);
				 out_uart.flush();
			     }
			    }
				 			 
		     }
	  };
	public void run(){  	
	    // Carries one of three prefixed status texts and is posted once after the try.
	    Message msg =  new Message();
		msg.what = 17 ;
		Bundle bundle =  new Bundle();
		bundle.clear();
		String tempText=null;
		BufferedReader bff_uart = null;
	  try {
		  tcp_socket_uart = new Socket();
		  // Times out after 5000 ms as SocketTimeoutException; a refused or otherwise failed
		  // connect goes to the IOException branch.
		  tcp_socket_uart.connect(new InetSocketAddress(host, port_uart), 5000);
		  out_uart = new PrintWriter(new BufferedWriter(new OutputStreamWriter(tcp_socket_uart.getOutputStream())),true);   	 	  
	      tempText = "[get server information is]-------->connect server successful";	  
          bundle.putString("msg", tempText);
		  msg.setData(bundle);	  
		} catch (SocketTimeoutException e) {
		    tempText = "[get server information is]-------->connect server fail";
		    bundle.putString("msg",tempText);
	        msg.setData(bundle);
	        } catch (IOException e) {
	    	e.printStackTrace();
	    	tempText = "[get server information is]-------->io control fail";
	        bundle.putString("msg",tempText);
            msg.setData(bundle);
			}			  	  	
			myHandler.sendMessage(msg);
            String log;
			try {
			// After a failed connect, getInputStream throws here and the thread ends without
			// entering the loop.
			bff_uart = new BufferedReader(new InputStreamReader(tcp_socket_uart.getInputStream()));
			// Ends once close_server closes the socket or a read throws; otherwise the loop keeps
			// polling.
			while(!tcp_socket_uart.isClosed()) {
			if(tcp_socket_uart.isConnected()){
			    char[] recvdata = new char[500];
            	int count;
            	// ready() guards read so the thread never blocks inside it and isClosed is checked
            	// each pass; read takes up to 500 chars, so 1200 buffered chars arrive as at least
            	// three log entries, split regardless of line ends.
            	if (bff_uart.ready()&&(count = bff_uart.read(recvdata)) > 0) {
			    log = new String(recvdata, 0, count);
			    System.out.println("log = "+log);
			    Message msg1 =  new Message();
		        msg1.what = 17 ;
		        Bundle bundle1 =  new Bundle();
		        bundle1.clear();
		        bundle1.putString("msg", log);
		        msg1.setData(bundle1);	     
		        myHandler.sendMessage(msg1);
			}
			 }	
			}
			} catch (IOException e) {
				e.printStackTrace();
			}
   }
 }
}
