/*
 * Every method is native, so calling any of them depends on the static block having loaded the
 * library; only signatures are given here, and the meaning of each returned int, array or string
 * comes from the native code.
 */
package mediatek.android.IoTManager;

// JNI bindings into the native iotjni library
public class IoTManagerNative
{
	static
	{
		// Runs once at class initialization; if the library is absent, loadLibrary throws
		// UnsatisfiedLinkError and the class is unusable.
		System.loadLibrary("iotjni");
	}
	
	public native int InitControlServer(String ControlServerAddress,String ControlKey,int ControlServerPort);
	public native int InitSmartConnection();
	
	public native int StartSmartConnection(String SmartConnectionSSID,String SmartConnectionPSK,String SmartConnectionKey, byte use_lht);
	
	public native int StopSmartConnection();
	
	public native int SetCtrlPassword(String CtrlPassword);
	
	public native int AddFriend(String FriendName);
	
	public native int InitCtrlPassword(String CtrlPassword);

	public native int SetDataEncrypt(int ctrl);
	
	public native int CtrlClientOffline(int status);

	public native int SetGPIO(int pin,int mode,int value);
	
	
	public native int[] GetGPIO(int pin);
	
	public native int SetPWM(int PWMIndex,short PWMPeriod,short PWMDuty,short PWMPhase);
	
	public native int[] GetPWM(int PWMDATA);
	
	public native String GetUARTData(int uartport);
	
	public native int SetUARTData(int port,String data,int data_len);
}
