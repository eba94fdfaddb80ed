/*
 * Opens a TCP connection to an AT-command server named by the launching intent, sends typed
 * commands over it, keeps a list of sent commands that can be resent or deleted, and logs every
 * line the server returns. Three threads cooperate. The UI thread builds messages with what 17. A
 * HandlerThread owned by tcp_socket_thread_atcmd writes those messages to the socket. The thread
 * itself connects, then reads replies and posts each one to myHandler on the UI thread. The socket
 * and writer are shared between these threads, and close_server, run from onDestroy, tears them
 * down.
 */
package mediatek.android.IoTManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IoAdvancedSet extends Activity {

	private tcp_socket_thread_atcmd atthread;
	private int port;
	/**
	 * Each row is a map with "info" holding the command text and "img" a drawable id;
	 * update_listview hands this same list to the adapter, so adding or removing here changes what
	 * the next adapter shows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private TextView message;
	private ListView listview;
	private Button submit;
	/**
	 * Created and connected by the reader thread and closed by close_server; closing it is what
	 * ends that thread's blocking read.
	 */
	private Socket tcp_socket;
	/**
	 * Stops the socket and both threads while the views still exist, since the reader posts
	 * results to handlers that update them.
	 */
	public void onDestroy(){
		close_server();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedset);
		
		submit = (Button) findViewById(R.id.button_submit);
		listview = (ListView)findViewById(R.id.listView_adv);
		editview = (EditText)findViewById (R.id.TargetEdit_adv);
		message = (TextView)findViewById (R.id.textView_adv);
		submit.setOnClickListener(SubmitListener);
		scrollview=(ScrollView)findViewById (R.id.scrollView);
		
		Intent intent=getIntent();
		// The extra is a JSON string whose "atcomd_prot" and "ip" values must both be strings,
		// because each is cast to String.
		String server_info =intent.getStringExtra("atserver");
		JSONObject data = null;
		String atcomd_prot = null;
		String ip = null;
		try {
			data = new JSONObject(server_info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try{
			atcomd_prot = (String)data.get("atcomd_prot");
			ip = (String)data.get("ip");
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
		serverip=ip;
		// Integer.valueOf parses the decimal port text, e.g. "8000" becomes 8000; a missing or
		// non-numeric value throws NumberFormatException here.
		port = Integer.valueOf(atcomd_prot);
		System.out.println("==============at port = "+port);
			
		atthread = new tcp_socket_thread_atcmd();//at command thread
		// serverip and port are assigned just above because run() reads them when it connects.
		atthread.start();		
	}
	/**
	 * Touches a view, so it must run on the UI thread; the reader thread reaches it through
	 * runOnUiThread.
	 */
	public void disable_tcp(){
		submit.setEnabled(false);
	}
    /**
     * Builds a dialog on this activity, so it needs the UI thread; its one button only dismisses
     * it.
     */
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
     * Appends one row and returns the same shared list, not a copy; it does not refresh the view,
     * so callers follow it with update_listview.
     */
    public List<Map<String, Object>> setlistview(String command){
	    Map<String, Object> map = new HashMap<String, Object>();
		map.put("info",command);
		map.put("img", R.drawable.mumule);
		list.add(map);
		return list;			 
	 }
  
	View.OnClickListener SubmitListener = new View.OnClickListener() {
	public void onClick(View arg0) {
	    // The text is queued for sending before the duplicate check, so a repeated command is sent
	    // each time but kept only once; sending "AT+X" twice writes it twice and leaves one row.
	    if(editview.length() !=0){
			 Message msg =  new Message();
			 msg.what = 17 ;
			 Bundle bundle =  new Bundle();
			 bundle.clear();
			 bundle.putString("msg",editview.getText().toString());//send information to thread
			 msg.setData(bundle);
			 atthread.Myhandler.sendMessage(msg);
             for(int i=0;i<list.size();i++){
            	 System.out.println("list information = "+list.get(i).get("info").toString());
            	 // Returning here skips both adding the row and rebuilding the adapter.
            	 if(editview.getText().toString().equals(list.get(i).get("info").toString())){return;}
             }	 			 
	    setlistview(editview.getText().toString());
	    update_listview();		    
	    }
	    else{
		    showInfo("please input........");		   
	    }
	  }
	};
    
	/**
	 * Runs one ping with a 9-second deadline and blocks until it exits; status 0 counts as
	 * reachable, any other status or an exec or interrupt failure shows the alert and disables
	 * submit, so it belongs on the UI thread.
	 */
	public void check_server(){
	    boolean success ;
	    Process p = null ;
	    try {
		    p = Runtime.getRuntime().exec("ping -c 1 -w 9 " + serverip);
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
	           // The process is released on every path, including after an interrupt while
	           // waiting.
	           p.destroy();
	       }
	   }
	    if (success!=true){
	        showInfo("connect server is timeout,please return first page");
	        disable_tcp();
	   }
    }
	/**
	 * Builds a fresh adapter over the shared list each time, so every row is rebound and its
	 * captured position renumbered after an add or delete.
	 */
	public void update_listview(){
		mData =list;
		listview.setAdapter(new MyAdapter(this));	
	}
	
 // 自定义适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Inflates row layouts; rows themselves are read from the outer mData, which
         * update_listview points at the shared list.
         */
        private LayoutInflater mInflater;
 
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
 
        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return mData!= null && mData.size() > 0 ? mData.size() : 0;
        }
 
        @Override
        public Object getItem(int position) {
            // A negative or too-large position, or a null or empty list, gives null instead of
            // throwing.
            return mData !=null && mData.size() > 0 && position >= 0 && position < mData.size() ? mData.get(position) : null;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
 
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listviewdata, null);
                holder.img = (ImageView)convertView.findViewById(R.id.img);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);
                holder.viewBtn_at = (Button)convertView.findViewById(R.id.view_btn_at);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
 
            holder.img.setBackgroundResource((Integer)mData.get(position).get("img"));
            holder.info.setText((String)mData.get(position).get("info"));
            holder.viewBtn.setText("send");
            holder.viewBtn_at.setText("delete");
			// Resend uses the text shown in the row and leaves the list unchanged.
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {	
		    @Override
			public void onClick(View v) {
		    	Message msg =  new Message();
				msg.what = 17 ;
				Bundle bundle =  new Bundle();
				bundle.clear();
				bundle.putString("msg",holder.info.getText().toString());
				msg.setData(bundle);
				atthread.Myhandler.sendMessage(msg);					
			}
			});
			// position is the one captured when this row was bound; it stays correct because
			// update_listview rebuilds the adapter after each removal.
			holder.viewBtn_at.setOnClickListener(new View.OnClickListener() {	
			    @Override
				public void onClick(View v) {
					list.remove(position);
					update_listview();	
				}
		    });
            return convertView;
        }
    }
    
    /**
     * Closing the socket makes the reader's blocking readLine throw, since interrupt alone does
     * not unblock plain socket I/O; quitting the writer looper stops that thread and discards any
     * queued commands.
     */
    public void close_server(){
    	try {
    		if (tcp_socket != null)
    			tcp_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		     
	    if (atthread!= null ){
	 	    atthread.interrupt();			  
	 	    atthread.writer.quit();
	    }	
  }
    
    private ScrollView scrollview;
    /**
     * Set by the reader thread once connected and used only by the writer's handler, which skips
     * sending while it is null; autoflush is on, so each println is flushed.
     */
    private PrintWriter out;	
	/**
	 * Holds the whole log shown in message; only myHandler on the UI thread appends to it.
	 */
	private StringBuffer buf = new StringBuffer();
	private String serverip;	
	private EditText editview;
	private List<Map<String, Object>> mData;
	/**
	 * Created without a looper argument during activity construction, so it runs on the UI thread
	 * and may update views; connect status and every server line arrive here.
	 */
	public Handler myHandler = new Handler(){	
	public void handleMessage(Message msg)
	{
		if (msg.what== 17)//程序编号标识，用来表示用哪个线程传输过来的数据
		{					
		    Bundle bundle = msg.getData();                 
		    // A reply "OK" appends "get server information is:OK" followed by a line break.
		    String log = "get server information is:"+bundle.getString("msg")+"\n";					
		    buf.append(log);
		    message.setText(buf);
		    // Scrolls after each append so the newest line stays visible.
		    scrollview.fullScroll(ScrollView.FOCUS_DOWN);		        
        }
       }
	};		 
	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	public final class ViewHolder{
        public ImageView img;
        public TextView info;
        public Button viewBtn;
        public Button viewBtn_at;
        }
    /**
     * Connects and reads replies on this thread, while sends happen on the separate writer
     * HandlerThread, so a blocking read never delays a command.
     */
    class tcp_socket_thread_atcmd extends Thread{
    	/**
    	 * This Handler runs on its own looper thread, so the writes stay off the main thread; a
    	 * command that comes before the connection is up, or after it failed, is dropped.
    	 */
    	private final HandlerThread writer = new HandlerThread("atcmd writer");
    	{ writer.start(); }
    	/**
    	 * writer is started in the instance block above before getLooper runs, because getLooper
    	 * returns null for a thread that is not alive; the field order guarantees this.
    	 */
    	public Handler Myhandler = new Handler(writer.getLooper()){
    		public void handleMessage(Message msg)
    		{
    			if (msg.what== 17 && out != null){
    				Bundle bundle = msg.getData();
    				System.out.println("======msg = ====="+bundle.getString("msg"));
    				// A NUL character is appended and println then adds the line separator, so
    				// "AT+X" goes out as AT+X, NUL, newline.
    				String at_cmd = bundle.getString("msg")+"\0";
    				out.println(at_cmd);		
    				out.flush();	
    			}
    		}	
    	};
       public void run(){
    	   // One Message carries whichever status the connect attempt produces and is sent once on
    	   // each path.
    	   Message msg =  new Message();
    	   msg.what = 17 ;
    	   Bundle bundle =  new Bundle();
    	   bundle.clear(); 	     		  
    	   try {
    		    tcp_socket = new Socket();
			    // Gives up after 5000 ms with SocketTimeoutException; a refused or otherwise
			    // failed connect is an IOException.
			    tcp_socket.connect(new InetSocketAddress(serverip, port), 5000);
   		        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(tcp_socket.getOutputStream())),true);
		        bundle.putString("msg","connect server successful");
	            msg.setData(bundle);
                myHandler.sendMessage(msg);			
        } catch (SocketTimeoutException e) {
		        e.printStackTrace();
		        bundle.putString("msg","connect server fail");
	            msg.setData(bundle);
  	            myHandler.sendMessage(msg);//发送信息
  	            // disable_tcp touches the submit button, so it is passed to the UI thread.
  	            runOnUiThread(IoAdvancedSet.this::disable_tcp);
        } catch (IOException e) {
		        e.printStackTrace();
		        bundle.putString("msg","iO control fail");
	            msg.setData(bundle);
   	            myHandler.sendMessage(msg);//发送信息
   	            runOnUiThread(IoAdvancedSet.this::disable_tcp);
        }
        BufferedReader bff;
        try {
			// After a failed connect, getInputStream on the unconnected socket throws, and the
			// catch below ends the thread without reading.
			bff = new BufferedReader(new InputStreamReader(tcp_socket.getInputStream()));
			String buffer;
			// Each received line is posted as message 17; the loop exits at the end of the stream,
			// or when an IOException is thrown, e.g. after close_server closes the socket.
			while (true) {
				if (!tcp_socket.isConnected()) {
					continue;
				}
				if ((buffer = bff.readLine()) != null) {
					System.out.println("receive atcmd server information" + buffer);
					Message msg1 = new Message();
					msg1.what = 17;
					Bundle bundle1 = new Bundle();
					bundle1.clear();
					bundle1.putString("msg", buffer);
					msg1.setData(bundle1);
					myHandler.sendMessage(msg1);// 发送信息
				} else {
					break;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 		  
        }
    }
}
