/*
 * Lists command names for GPIO levels, modes and status, PWM, UART text and AT commands.
 * IoUartControl uses the name string of SENDURTE_TEXT as the tag its threads pass to send the
 * typed text.
 */
package mediatek.android.IoTManager;

enum Command_type { 	  
		SETGPIO0_HIGH,            		
		SETGPIO1_HIGH,
		SETGPIO2_HIGH,
		SETGPIO3_HIGH,
		SETGPIO4_HIGH,
		SETGPIO0_LOW,
		SETGPIO1_LOW,
        SETGPIO2_LOW,
		SETGPIO3_LOW,
	    SETGPIO4_LOW,
	    SETGPIO0_INPUTMODE,
	    SETGPIO1_INPUTMODE,
	    SETGPIO2_INPUTMODE,
	    SETGPIO3_INPUTMODE,
	    SETGPIO4_INPUTMODE,
	    GETGPIO0_STATUS,
	    GETGPIO1_STATUS,
	    GETGPIO2_STATUS,
	    GETGPIO3_STATUS,
	    GETGPIO4_STATUS,
	    SENDURTE_TEXT,
	    SETPWM0,
	    SETPWM1,
	    SETPWM2,
	    SETPWM3,
        SETPWM4,
        ATCOMMANDS,
        CURRENTSATUS
	}
