package mediatek.android.IoTManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IoClientControl extends Activity{
	private Button setgpio0,setgpio1,setgpio2,setgpio3;
	private Button setgpio_status0,setgpio_status1,setgpio_status2,setgpio_status3;
	private Button setpwm0,setpwm1,setpwm2,setpwm3;
	private EditText pwm0_arg0,pwm0_arg1;
	private EditText pwm1_arg0,pwm1_arg1;
	private EditText pwm2_arg0,pwm2_arg1;
	private EditText pwm3_arg0,pwm3_arg1;
	private ScrollView scrollview;
	private String str_pwm0_arg0,str_pwm0_arg1;
	private String str_pwm1_arg0,str_pwm1_arg1;
	private String str_pwm2_arg0,str_pwm2_arg1;
	private String str_pwm3_arg0,str_pwm3_arg1;
	private String str_pwm4_arg0,str_pwm4_arg1;
	private TextView message;
	private StringBuffer buf = new StringBuffer();
	private String mStrMSG;
	private Socket tcp_socket,tcp_socket_uart;
	private String host;
	private int port;
	
	
    public Handler myHandler = new Handler() {  
		public void handleMessage(Message msg) {   //此方法在ui线程运行
			switch (msg.what) {
			case 17:
				Bundle b = msg.getData(); 
				String search_gpio = ".*IN.*";
				String search_gpio1 = ".*OUT.*";
				mStrMSG = "get server information is:" + b.getString("msg") + "\n";
				System.out.println("cmd type =" + cmd_type);
				
				if( ! cmd_type.equals(Command_type.CURRENTSATUS.toString()))
				{
					buf.append(mStrMSG);
					message.setText(buf.toString());
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);//scrollview滚动到底
				}
				else if(b.getString("msg").equals("connect server successful") || b.getString("msg").equals("connect server fail") || b.getString("msg").equals("io control fail"))
				{
					buf.append(mStrMSG);
					message.setText(buf.toString());
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);//scrollview滚动到底
				}
				
				if(b.getString("msg").indexOf("OK") >= 0 )
				{
					System.out.println("cmd type =" + cmd_type );
					if(cmd_type.equals(Command_type.SETGPIO0_HIGH.toString()))
					{
						setgpio0.setText("low");
						setgpio_status0.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO0_LOW.toString()))
					{
						setgpio0.setText("high");
						setgpio_status0.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO1_HIGH.toString()))
					{
						setgpio1.setText("low");
						setgpio_status1.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO1_LOW.toString()))
					{
						setgpio1.setText("high");
						setgpio_status1.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO2_HIGH.toString()))
					{
						setgpio2.setText("low");
						setgpio_status2.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO2_LOW.toString()))
					{
						setgpio2.setText("high");
						setgpio_status2.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO3_HIGH.toString()))
					{
						setgpio3.setText("low");
						setgpio_status3.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETGPIO3_LOW.toString()))
					{
						setgpio3.setText("high");
						setgpio_status3.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETPWM0.toString()))
					{
						setgpio_status0.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETPWM1.toString()))
					{
						setgpio_status1.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETPWM2.toString()))
					{
						setgpio_status2.setText("input");
					}
					else if(cmd_type.equals(Command_type.SETPWM3.toString()))
					{
						setgpio_status3.setText("input");
					}
				}
				
				if(b.getString("msg").matches(search_gpio))
				{
					if(cmd_type.equals(Command_type.GETGPIO0_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("IN  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
							setgpio_status0.setText("input/low");
						else
							setgpio_status0.setText("input/high");
						setgpio0.setText("high");
					}
					
					if(cmd_type.equals(Command_type.GETGPIO1_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("IN  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
							setgpio_status1.setText("input/low");
						else
							setgpio_status1.setText("input/high");
						setgpio1.setText("high");
					}
					
					if(cmd_type.equals(Command_type.GETGPIO2_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("IN  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
							setgpio_status2.setText("input/low");
						else
							setgpio_status2.setText("input/high");
						setgpio2.setText("high");
					}
					
					if(cmd_type.equals(Command_type.GETGPIO3_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("IN  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
							setgpio_status3.setText("input/low");
						else
							setgpio_status3.setText("input/high");
						setgpio3.setText("high");
					}
					
					
					if(cmd_type.equals(Command_type.CURRENTSATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						System.out.println("str 2 = "+mStrMSG);
						mStrMSG = mStrMSG.replace("IN  ", "");
						String[] level_pin = mStrMSG.split("\\|");
						if(level_pin[1].equals("0") ) {
							if(level_pin[0].equals("0"))
								setgpio_status0.setText("input/low");
							else
								setgpio_status0.setText("input/high");
							setgpio0.setText("high");
						}
						if(level_pin[1].equals("1") ) {
							if(level_pin[0].equals("0"))
								setgpio_status1.setText("input/low");
							else
								setgpio_status1.setText("input/high");
							setgpio1.setText("high");
						}
						if(level_pin[1].equals("2") ) {
							if(level_pin[0].equals("0"))
								setgpio_status2.setText("input/low");
							else
								setgpio_status2.setText("input/high");
							setgpio2.setText("high");
						}
						if(level_pin[1].equals("3") ) {
							if(level_pin[0].equals("0"))
								setgpio_status3.setText("input/low");
							else
								setgpio_status3.setText("input/high");
							setgpio3.setText("high");
						}
					}
				}
				if(b.getString("msg").matches(search_gpio1))
				{
					if(cmd_type.equals(Command_type.CURRENTSATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						System.out.println("str 2 = "+mStrMSG);
						mStrMSG = mStrMSG.replace("OUT  ", "");
						String[] level_pin = mStrMSG.split("\\|");
						if(level_pin[1].equals("0") ) {
							if(level_pin[0].equals("0"))
							{
								setgpio_status0.setText("output/low");
								setgpio0.setText("high");
							}
							else
							{
								setgpio_status0.setText("output/high");
								setgpio0.setText("low");
							}
						}
						if(level_pin[1].equals("1") ) {
							if(level_pin[0].equals("0"))
							{
								setgpio_status1.setText("output/low");
								setgpio1.setText("high");
							}
							else
							{
								setgpio_status1.setText("output/high");
								setgpio1.setText("low");
							}
						}
						if(level_pin[1].equals("2") ) {
							if(level_pin[0].equals("0"))
							{
								setgpio_status2.setText("output/low");
								setgpio2.setText("high");
							}
							else
							{
								setgpio_status2.setText("output/high");
								setgpio2.setText("low");
							}
						}
						if(level_pin[1].equals("3") ) {
							if(level_pin[0].equals("0"))
							{
								setgpio_status3.setText("output/low");
								setgpio3.setText("high");
							}
							else
							{
								setgpio_status3.setText("output/high");
								setgpio3.setText("low");
							}
						}
					}
					
					if(cmd_type.equals(Command_type.GETGPIO0_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("OUT  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
						{
							setgpio_status0.setText("output/low");
							setgpio0.setText("high");
						}	
						else
						{
							setgpio_status0.setText("output/high");
							setgpio0.setText("low");
						}		
					}
					
					if(cmd_type.equals(Command_type.GETGPIO1_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("OUT  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
						{
							setgpio_status1.setText("output/low");
							setgpio1.setText("high");
						}	
						else
						{
							setgpio_status1.setText("output/high");
							setgpio1.setText("low");
						}	
		
					}
					
					if(cmd_type.equals(Command_type.GETGPIO2_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("OUT  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
						{
							setgpio_status2.setText("output/low");
							setgpio2.setText("high");
						}
						else
						{
							setgpio_status2.setText("output/high");
							setgpio2.setText("low");
						}	
					}
					
					if(cmd_type.equals(Command_type.GETGPIO3_STATUS.toString()))
					{
						mStrMSG = b.getString("msg");
						mStrMSG = mStrMSG.replace("OUT  ", "");
						System.out.println("send data to server information get gpio status"+mStrMSG);
						if(mStrMSG.equals("0"))
						{
							setgpio_status3.setText("output/low");
							setgpio3.setText("high");
						}	
						else
						{	
							setgpio_status3.setText("output/high");
							setgpio3.setText("low");
						}
					}
					
				}
				break;
			}
		}
	};
	
	 
	View.OnClickListener Setgpio0Listener =
	    new View.OnClickListener() {
	        public void onClick(View v) {
	        	//新建Message对象
	        	Message msg = new Message();
	        	msg.what = 17;
	        	Bundle bundle = new Bundle();
	        	bundle.clear();
	        	if("high".equals(setgpio0.getText()))
	        	{
	        		System.out.println("set gpio on====");
	        		bundle.putString("msg", Command_type.SETGPIO0_HIGH.toString());
	        		msg.setData(bundle);
	        		tthread.MyHandler.sendMessage(msg);
	        		cmd_type = Command_type.SETGPIO0_HIGH.toString();
	        	}
	        	else
	        	{
	        		bundle.putString("msg", Command_type.SETGPIO0_LOW.toString());
	        		msg.setData(bundle);
					tthread.MyHandler.sendMessage(msg);
					cmd_type = Command_type.SETGPIO0_LOW.toString();
	        	}	
	        	
	        }
	   
	    };
	    
	View.OnClickListener Setgpio1Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	if("high".equals(setgpio1.getText()))
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO1_HIGH.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETGPIO1_HIGH.toString();
		        	}
		        	else
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO1_LOW.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETGPIO1_LOW.toString();
		        	}	
		        }
		    };
	View.OnClickListener Setgpio2Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	if("high".equals(setgpio2.getText()))
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO2_HIGH.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETGPIO2_HIGH.toString();
		        	}
		        	else
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO2_LOW.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETGPIO2_LOW.toString();
		        	}	
		        }
		    };
	View.OnClickListener Setgpio3Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	if("high".equals(setgpio3.getText()))
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO3_HIGH.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETGPIO3_HIGH.toString();
		        	}
		        	else
		        	{
		        		bundle.putString("msg", Command_type.SETGPIO3_LOW.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);		
						cmd_type = Command_type.SETGPIO3_LOW.toString();
		        	}	
		        }
		    };
	View.OnClickListener Setpwm0Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	str_pwm0_arg0 = pwm0_arg0.getText().toString();
					str_pwm0_arg1 = pwm0_arg1.getText().toString();
					if(str_pwm0_arg0.length() == 0 || str_pwm0_arg1.length() == 0){
						showInfo("please input ......");
					}
					else if(regex(str_pwm0_arg0) == '\u0001' || regex(str_pwm0_arg1) == '\u0001'){
						showInfo("please input digit");
					}
					else if(Double.valueOf(str_pwm0_arg0) > 1000 || Double.valueOf(str_pwm0_arg0) < 1){
						showInfo("frequency must between 1 and 1000");
					}
					else if(Double.valueOf(str_pwm0_arg1) > 100 || Double.valueOf(str_pwm0_arg1) < 0){
						showInfo("duty must between 0 and 100");
					}
					else
					{ 
			        	//新建Message对象
			        	Message msg = new Message();
			        	msg.what = 17;
			        	Bundle bundle = new Bundle();
			        	bundle.clear();
			        	
						
						bundle.putString("msg", Command_type.SETPWM0.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETPWM0.toString();
	        		}		
		        }
		    };
	View.OnClickListener Setpwm1Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	str_pwm1_arg0 = pwm1_arg0.getText().toString();
					str_pwm1_arg1 = pwm1_arg1.getText().toString();

					if(str_pwm1_arg0.length() == 0 || str_pwm1_arg1.length() == 0){
						showInfo("please input ......");
					}
					else if(regex(str_pwm1_arg0) == '\u0001' || regex(str_pwm1_arg1) == '\u0001'){
						showInfo("please input digit");
					}
					else if(Double.valueOf(str_pwm1_arg0) > 1000 || Double.valueOf(str_pwm1_arg0) < 1){
						showInfo("frequency must between 1 and 1000");
					}
					else if(Double.valueOf(str_pwm1_arg1) > 100 || Double.valueOf(str_pwm1_arg1) < 0){
						showInfo("duty must between 0 and 100");
					}
					else
					{
			        	//新建Message对象
			        	Message msg = new Message();
			        	msg.what = 17;
			        	Bundle bundle = new Bundle();
			        	bundle.clear();
			        	
						bundle.putString("msg", Command_type.SETPWM1.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETPWM1.toString();
	        		}	
		        }
		    };
	View.OnClickListener Setpwm2Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	str_pwm2_arg0 = pwm2_arg0.getText().toString();
					str_pwm2_arg1 = pwm2_arg1.getText().toString();

					if(str_pwm2_arg0.length() == 0 || str_pwm2_arg1.length() == 0){
						showInfo("please input ......");
					}
					else if(regex(str_pwm2_arg0) == '\u0001' || regex(str_pwm2_arg1) == '\u0001'){
						showInfo("please input digit");
					}
					else if(Double.valueOf(str_pwm2_arg0) > 1000 || Double.valueOf(str_pwm2_arg0) < 1){
						showInfo("frequency must between 1 and 1000");
					}
					else if(Double.valueOf(str_pwm2_arg1) > 100 || Double.valueOf(str_pwm2_arg1) < 0){
						showInfo("duty must between 0 and 100");
					}
					else
					{
			        	//新建Message对象
			        	Message msg = new Message();
			        	msg.what = 17;
			        	Bundle bundle = new Bundle();
			        	bundle.clear();
			        	
						bundle.putString("msg", Command_type.SETPWM2.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETPWM2.toString();
	        		}
	
		        }
		    };
	View.OnClickListener Setpwm3Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	str_pwm3_arg0 = pwm3_arg0.getText().toString();
					str_pwm3_arg1 = pwm3_arg1.getText().toString();
					if(str_pwm3_arg0.length() == 0 || str_pwm3_arg1.length() == 0){
						showInfo("please input ......");
					}
					else if(regex(str_pwm3_arg0) == '\u0001' || regex(str_pwm3_arg1) == '\u0001'){
						showInfo("please input digit");
					}
					else if(Double.valueOf(str_pwm3_arg0) > 1000 || Double.valueOf(str_pwm3_arg0) < 1){
						showInfo("frequency must between 1 and 1000");
					}
					else if(Double.valueOf(str_pwm3_arg1) > 100 || Double.valueOf(str_pwm3_arg1) < 0){
						showInfo("duty must between 0 and 100");
					}
					else
					{
			        	//新建Message对象
			        	Message msg = new Message();
			        	msg.what = 17;
			        	Bundle bundle = new Bundle();
			        	bundle.clear();
			        	
						bundle.putString("msg", Command_type.SETPWM3.toString());
						msg.setData(bundle);
						tthread.MyHandler.sendMessage(msg);
						cmd_type = Command_type.SETPWM3.toString();
	        		}
	
		        }
		    };
		    
	View.OnClickListener Setgpiostatus0Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	
					bundle.putString("msg", Command_type.SETGPIO0_INPUTMODE.toString());
					msg.setData(bundle);
					tthread.MyHandler.sendMessage(msg);
					cmd_type = Command_type.SETGPIO0_INPUTMODE.toString();
	
		        }
		    };
	View.OnClickListener Setgpiostatus1Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	
					bundle.putString("msg", Command_type.SETGPIO1_INPUTMODE.toString());
					msg.setData(bundle);
					tthread.MyHandler.sendMessage(msg);
					cmd_type = Command_type.SETGPIO1_INPUTMODE.toString();
	
		        }
		    };
	View.OnClickListener Setgpiostatus2Listener =
	    new View.OnClickListener() {
	        public void onClick(View v) {
	        	//新建Message对象
	        	Message msg = new Message();
	        	msg.what = 17;
	        	Bundle bundle = new Bundle();
	        	bundle.clear();
	        	
				bundle.putString("msg", Command_type.SETGPIO2_INPUTMODE.toString());
				msg.setData(bundle);
				tthread.MyHandler.sendMessage(msg);
				cmd_type = Command_type.SETGPIO2_INPUTMODE.toString();

	        }
	    };
	View.OnClickListener Setgpiostatus3Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	
					bundle.putString("msg", Command_type.SETGPIO3_INPUTMODE.toString());
					msg.setData(bundle);
					tthread.MyHandler.sendMessage(msg);
					cmd_type = Command_type.SETGPIO3_INPUTMODE.toString();
	
		        }
		    };
		    
	View.OnClickListener Setgpiostatus4Listener =
		    new View.OnClickListener() {
		        public void onClick(View v) {
		        	//新建Message对象
		        	Message msg = new Message();
		        	msg.what = 17;
		        	Bundle bundle = new Bundle();
		        	bundle.clear();
		        	
					bundle.putString("msg", Command_type.SETGPIO4_INPUTMODE.toString());
					msg.setData(bundle);
					tthread.MyHandler.sendMessage(msg);
					cmd_type = Command_type.SETGPIO4_INPUTMODE.toString();
	
		        }
		    };
		    
	@Override
	public void onDestroy() {
		 
		close_server();
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientcontrol);
		setgpio0 = (Button)findViewById(R.id.button_gpio0);
		setgpio1 = (Button)findViewById(R.id.button_gpio1);
		setgpio2 = (Button)findViewById(R.id.button_gpio2);
		setgpio3 = (Button)findViewById(R.id.button_gpio3);
		setgpio_status0 = (Button)findViewById(R.id.button_gpiostatus0);
		setgpio_status1 = (Button)findViewById(R.id.button_gpiostatus1);
		setgpio_status2 = (Button)findViewById(R.id.button_gpiostatus2);
		setgpio_status3 = (Button)findViewById(R.id.button_gpiostatus3);
		setpwm0 = (Button)findViewById(R.id.button_pwm0);
		setpwm1 = (Button)findViewById(R.id.button_pwm1);
		setpwm2 = (Button)findViewById(R.id.button_pwm2);
		setpwm3 = (Button)findViewById(R.id.button_pwm3);
		message = (TextView)findViewById(R.id.message_text);
		pwm0_arg0 = (EditText) findViewById(R.id.TargetEdit_Pwm0_arg0);
		pwm0_arg1 = (EditText) findViewById(R.id.TargetEdit_Pwm0_arg1);
		pwm1_arg0 = (EditText) findViewById(R.id.TargetEdit_Pwm1_arg0);
		pwm1_arg1 = (EditText) findViewById(R.id.TargetEdit_Pwm1_arg1);
		pwm2_arg0 = (EditText) findViewById(R.id.TargetEdit_Pwm2_arg0);
		pwm2_arg1 = (EditText) findViewById(R.id.TargetEdit_Pwm2_arg1);
		pwm3_arg0 = (EditText) findViewById(R.id.TargetEdit_Pwm3_arg0);
		pwm3_arg1 = (EditText) findViewById(R.id.TargetEdit_Pwm3_arg1);
		scrollview = (ScrollView) findViewById(R.id.scrollView_client);

		
		setgpio_status0.setOnClickListener(Setgpiostatus0Listener);
		setgpio_status1.setOnClickListener(Setgpiostatus1Listener);
		setgpio_status2.setOnClickListener(Setgpiostatus2Listener);
		setgpio_status3.setOnClickListener(Setgpiostatus3Listener);
		
		setgpio0.setOnClickListener(Setgpio0Listener);
		setgpio1.setOnClickListener(Setgpio1Listener);
		setgpio2.setOnClickListener(Setgpio2Listener);
		setgpio3.setOnClickListener(Setgpio3Listener);
		
		setpwm0.setOnClickListener(Setpwm0Listener);
		setpwm1.setOnClickListener(Setpwm1Listener);
		setpwm2.setOnClickListener(Setpwm2Listener);
		setpwm3.setOnClickListener(Setpwm3Listener);

		String server_info = getIntent().getStringExtra("serverip");
		
		JSONObject data = null;	
		String atcomd_prot = null;
		String dataProt = null;
		String ip = null;
		try {
			data = new JSONObject(server_info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			atcomd_prot = (String) data.get("atcomd_prot");
			dataProt = (String) data.get("data_prot");
			ip = (String) data.get("ip");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		host = ip;
		port=Integer.valueOf(atcomd_prot);
		
		tthread = new tcp_socket_thread();
		tthread.start();
		
	}
	
	public void showInfo(String tip){  
		new AlertDialog.Builder(this)  
	        .setTitle("waring")  
	        .setMessage(tip)  
	        .setPositiveButton("sure", new DialogInterface.OnClickListener() {  
	             
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        })  
	        .show();
	}  
	
	public void check_server()
	{
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		boolean is_ok=false;
		String cmd = "ping -c 1 -w 9 "+host;
		try {
            process = runtime.exec(cmd);
            int status = process.waitFor();
            if (status == 0){

            	is_ok=true;
            } else{

            	is_ok=false;
            }
    	} catch (IOException e) {

    		is_ok=false;
    	} catch (InterruptedException e) {

    		is_ok=false;
    	} finally {

       		process.destroy();
    	}
		  
		if(is_ok)
			 return ;
		else
		{
			showInfo("connect server is timeout,please return first page");
			
			disable_tcp();
		}
		
	}
	public char regex(String data)
	{
		char num_ok;
		Pattern pattern = Pattern.compile("^[0-9]*$"); 
		Matcher matcher = pattern.matcher(data);
		boolean is_ok =matcher.matches();
		if(!is_ok)
			num_ok = '\u0001';
		else
			num_ok = '\0';
		return num_ok;
	}
	
	public void disable_tcp()
	{	
		setgpio0.setEnabled(false);
		setgpio1.setEnabled(false);
		setgpio2.setEnabled(false);
		setgpio3.setEnabled(false);
		setpwm0.setEnabled(false);
		setpwm1.setEnabled(false);
		setpwm2.setEnabled(false);
		setpwm3.setEnabled(false);
		pwm0_arg0.setEnabled(false);
		pwm0_arg1.setEnabled(false);
		pwm1_arg0.setEnabled(false);
		pwm1_arg1.setEnabled(false);
		pwm2_arg0.setEnabled(false);
		pwm2_arg1.setEnabled(false);
		pwm3_arg0.setEnabled(false);
		pwm3_arg1.setEnabled(false);
		setgpio_status0.setEnabled(false);
		setgpio_status1.setEnabled(false);
		setgpio_status2.setEnabled(false);
		setgpio_status3.setEnabled(false);
		
	}
	public void close_server()
	{
		try {
			if (tcp_socket != null)
				tcp_socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (tthread != null)
		{
			tthread.interrupt();
			tthread.writer.quit();
		}
	}
	
	private BufferedReader reader;
	private PrintWriter out;
	private PrintWriter mPrintWriter;
	private String cmd_type;
	private tcp_socket_thread tthread;

	class tcp_socket_thread	extends Thread{

		
		// Created on the UI thread and bound to the main looper, so a command is dispatched after
		// the click that sent it has set cmd_type; it is then handed on to the writer thread, which
		// writes it off the main thread. A command that comes before the connection is up, or
		// after it failed, is dropped
		private final HandlerThread writer = new HandlerThread("gpio writer");
		{ writer.start(); }
		public Handler MyHandler = new Handler() {
			
			@Override
			public void dispatchMessage(Message msg) {
				Message command = Message.obtain(msg);
				new Handler(writer.getLooper()).post(() -> handleMessage(command));
			}
			
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 17:
					if (out == null)
						break;
					// 收到信息后
					Bundle b = msg.getData();
					
					System.out.println("send data to server===="+ "    "+ b.getString("msg"));
					if (b.getString("msg").equals(Command_type.SETGPIO0_HIGH.toString()))
					{	
						out.println("AT+GPIO0=1");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO0_LOW.toString()))
					{	
						out.println("AT+GPIO0=0");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO1_HIGH.toString()))
					{	
						out.println("AT+GPIO1=1");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO1_LOW.toString()))
					{	
						out.println("AT+GPIO1=0");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO2_HIGH.toString()))
					{	
						out.println("AT+GPIO2=1");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO2_LOW.toString()))
					{	
						out.println("AT+GPIO2=0");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO3_HIGH.toString()))
					{	
						out.println("AT+GPIO3=1");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO3_LOW.toString()))
					{	
						out.println("AT+GPIO3=0");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO4_HIGH.toString()))
					{	
						out.println("AT+GPIO4=1");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO4_LOW.toString()))
					{	
						out.println("AT+GPIO4=0");
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO0_INPUTMODE.toString()))
					{	
						if("input".equals(setgpio_status0.getText().toString()))
						{
							out.println("AT+GPIOMODE0=IN");
							out.flush();
						}
						else
						{
							cmd_type = Command_type.GETGPIO0_STATUS.toString();
							out.println("AT+GPIO0=?");
							out.flush();	
						}
						
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO1_INPUTMODE.toString()))
					{	
						if("input".equals(setgpio_status1.getText().toString()))
						{
							out.println("AT+GPIOMODE1=IN");
							out.flush();
						}
						else
						{
							cmd_type = Command_type.GETGPIO1_STATUS.toString();
							out.println("AT+GPIO1=?");
							out.flush();	
						}
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO2_INPUTMODE.toString()))
					{	
						
						if("input".equals(setgpio_status2.getText().toString()))
						{
							out.println("AT+GPIOMODE2=IN");
							out.flush();
						}
						else
						{
							cmd_type = Command_type.GETGPIO2_STATUS.toString();
							out.println("AT+GPIO2=?");
							out.flush();	
						}
					}
					else if (b.getString("msg").equals(Command_type.SETGPIO3_INPUTMODE.toString()))
					{	
						if("input".equals(setgpio_status3.getText().toString()))
						{
							out.println("AT+GPIOMODE3=IN");
							out.flush();
						}
						else
						{
							cmd_type = Command_type.GETGPIO3_STATUS.toString();
							out.println("AT+GPIO3=?");
							out.flush();	
						}
					}
					else if (b.getString("msg").equals(Command_type.SETPWM0.toString()))
					{	
						out.println("AT+PWMADD0=F"+str_pwm0_arg0+ "D" +str_pwm0_arg1);
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETPWM1.toString()))
					{	
						out.println("AT+PWMADD1=F"+str_pwm1_arg0+ "D" +str_pwm1_arg1);
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETPWM2.toString()))
					{	
						out.println("AT+PWMADD2=F"+str_pwm2_arg0+ "D" +str_pwm2_arg1);
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETPWM3.toString()))
					{	
						out.println("AT+PWMADD3=F"+str_pwm3_arg0+ "D" +str_pwm3_arg1);
						out.flush();
					}
					else if (b.getString("msg").equals(Command_type.SETPWM4.toString()))
					{	
						out.println("AT+PWMADD4=F"+str_pwm4_arg0+ "D" +str_pwm4_arg1);
						out.flush();
					}
					else
					{
						System.out.println("=======send message successful===3  " + b.getString("msg"));
					}
				}
			}
		};

		public void get_current_status()
		{
			
			cmd_type = Command_type.GETGPIO0_STATUS.toString();
			out.println("AT+GPIO0=?");
			out.flush();
			cmd_type=Command_type.GETGPIO1_STATUS.toString();
			out.println("AT+GPIO1=?");
			out.flush();
			cmd_type=Command_type.GETGPIO2_STATUS.toString();
			out.println("AT+GPIO2=?");
			out.flush();
			cmd_type=Command_type.GETGPIO3_STATUS.toString();
			out.println("AT+GPIO3=?");
			out.flush();
			cmd_type=Command_type.GETGPIO4_STATUS.toString();
			out.println("AT+GPIO4=?");
			out.flush();
			
		}
		
		public void run() 
		{
			
			Message msg = new Message();
			msg.what = 17;
			Bundle bundle = new Bundle();
			bundle.clear();
			cmd_type = Command_type.CURRENTSATUS.toString();
			
			  
			try {
				tcp_socket = new Socket();
				tcp_socket.connect(new InetSocketAddress(host,port),5000);
				out = new PrintWriter(new BufferedWriter(
				        new OutputStreamWriter(tcp_socket.getOutputStream())),
				        true);
				bundle.putString("msg","connect server successful");
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			} catch (SocketTimeoutException e) {  
				  bundle.putString("msg","connect server fail");
				  msg.setData(bundle);
				  myHandler.sendMessage(msg);
				  runOnUiThread(IoClientControl.this::disable_tcp);
			} catch (IOException e) {

				e.printStackTrace();
				bundle.putString("msg","io control fail");
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				runOnUiThread(IoClientControl.this::disable_tcp);
			}
			
			try
			{
				BufferedReader bff = new BufferedReader(new InputStreamReader(tcp_socket.getInputStream()));		
				
				String buffer = null;
				String[] mString = { "AT+GPIO0=?", "AT+GPIO1=?", "AT+GPIO2=?", "AT+GPIO3=?", "AT+GPIO4=?" };
				
				// Query the initial state of each GPIO; the reply is tagged with the pin index
				for (int i = 0; i < 5; i++) {
					out.println(mString[i]);
					out.flush();
					buffer = bff.readLine();
					Message msg1 = new Message();
					msg1.what = 17;
					Bundle bundle1 = new Bundle();
					bundle1.clear();
					bundle1.putString("msg", buffer+"|"+i);
					msg1.setData(bundle1);
					myHandler.sendMessage(msg1);
				}
				
				while(true)
				{
					if(tcp_socket.isConnected() )
					{
						buffer = bff.readLine();
						if(buffer  != null)
						{
							String search = ".*OK.*";
							if (buffer.matches(search) || buffer.length() == 18)
							{
								// After switching a pin to input mode, read back its level instead of reporting the reply
								if("input".equals(setgpio_status0.getText().toString()) && cmd_type.equals(Command_type.SETGPIO0_INPUTMODE.toString()))
								{
									cmd_type = Command_type.GETGPIO0_STATUS.toString();
									out.println("AT+GPIO0=?");
									out.flush();
									continue;
								}
								else if("input".equals(setgpio_status1.getText().toString()) && cmd_type.equals(Command_type.SETGPIO1_INPUTMODE.toString()))
								{
									cmd_type = Command_type.GETGPIO1_STATUS.toString();
									out.println("AT+GPIO1=?");
									out.flush();
									continue;
								}
								else if("input".equals(setgpio_status2.getText().toString()) && cmd_type.equals(Command_type.SETGPIO2_INPUTMODE.toString()))
								{
									cmd_type = Command_type.GETGPIO2_STATUS.toString();
									out.println("AT+GPIO2=?");
									out.flush();
									continue;
								}
								else if("input".equals(setgpio_status3.getText().toString()) && cmd_type.equals(Command_type.SETGPIO3_INPUTMODE.toString()))
								{
									cmd_type = Command_type.GETGPIO3_STATUS.toString();
									out.println("AT+GPIO3=?");
									out.flush();
									continue;
								}
							}
							Message msg2 = new Message();
							msg2.what = 17;
							Bundle bundle2 = new Bundle();
							bundle2.clear();
							bundle2.putString("msg", buffer);
							msg2.setData(bundle2);
							myHandler.sendMessage(msg2);
						}
						else
						{
							break;
						}
					}
				}	
			}
			catch(Exception e) {
				e.printStackTrace();
			}
				
		}
				
	}

	

}
