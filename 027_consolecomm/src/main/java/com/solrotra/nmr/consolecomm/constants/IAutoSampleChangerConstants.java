/*
 * Defines the shared vocabulary for the auto sample changer: command codes with their string
 * names, report codes with their string names, and the status codes the changer returns, each with
 * a user message and a severity level. A status code, its MSG_ text and its LEVEL_ string are tied
 * together only by naming, so adding a code means adding the matching constants by hand. Every
 * severity string here is one of "info", "warn" or "error".
 */
package com.solrotra.nmr.consolecomm.constants;

import com.solrotra.nmr.consolecomm.language.Messages;

public interface IAutoSampleChangerConstants {
   public static final String STR_AUTO_SAMPLE = "autoSample";
   /**
    * Command codes 0 to 2 pair in order with STR_SAMPLE_IN, STR_SAMPLE_OUT and STR_INITIALIZE
    * below.
    */
   public static final int SAMPLE_IN = 0;
   public static final int SAMPLE_OUT = 1;
   public static final int INITIALIZE = 2;
   public static final String STR_SAMPLE_IN = "inject";
   public static final String STR_SAMPLE_OUT = "eject";
   public static final String STR_INITIALIZE = "init";
   public static final String STR_AUTO_SAMPLE_INFO = "autoSampleInfo";
   /**
    * Report codes reuse 0 to 2, so SAMPLE_IN and SAMPLE_IN_DONE are both 0; whether a number is a
    * command or a report depends on where it appears, not on its value.
    */
   public static final int SAMPLE_IN_DONE = 0;
   public static final int SAMPLE_OUT_DONE = 1;
   public static final int INIT_DONE = 2;
   public static final int MESSAGE = 3;
   public static final int UNINTIALIZED = 4;
   public static final String STR_SAMPLE_IN_DONE = "injectDone";
   public static final String STR_SAMPLE_OUT_DONE = "ejectDone";
   public static final String STR_INIT_DONE = "initDone";
   public static final String STR_UNINITIALIZED = "unintialized";
   public static final String STR_MESSAGE = "message";
   // 消息等级：排样完成（LEVEL_SAMPLE_IN_DONE）、取样完成（LEVEL_SAMPLE_OUT_DONE）、初始化完成（LEVEL_INIT_DONE）
   public static final String LEVEL_SAMPLE_IN_DONE = "info";
   /**
    * Unlike the other messages, the three completion texts come from the Messages class rather
    * than from literals.
    */
   public static final String MSG_SAMPLE_IN_DONE = Messages.IAutoSampleChangerConstants_sample_injected;
   public static final String LEVEL_SAMPLE_OUT_DONE = "info";
   public static final String MSG_SAMPLE_OUT_DONE = Messages.IAutoSampleChangerConstants_sample_ejected;
   public static final String LEVEL_INIT_DONE = "info";
   public static final String MSG_INIT_DONE = Messages.IAutoSampleChangerConstants_sample_initialized;
   // ASC返回的状态码（错误分类）
   public static final int AUTO_SAMPLE_CHANGER_NO_ERROR = 0;
   /**
    * Status codes 1 to 8 cover hardware and runtime faults, and 11 to 15 cover sample and state
    * conflicts; 9 and 10 are not assigned here.
    */
   public static final int GAS_PRESSURE_LOW_ERROR = 1;
   public static final int ASC_CLAW_ERROR = 2;
   public static final int LIFTING_MOTOR_ERROR = 3;
   public static final int CLAW_ROTATING_MOTOR_ERROR = 4;
   public static final int PLATE_ROTATING_MOTOR_ERROR = 5;
   public static final int EJECT_SAMPLE_ERROR = 6;
   /**
    * Codes 7 and 8 have texts under different names, MSG_EMERGENCY_STOP_BUTTON_PRESSED and
    * MSG_ASC_RUNNING_TIMEOUT, and neither code has a LEVEL_ constant of its own.
    */
   public static final int EMERGENCYBUTTON_DOWN_ERROR = 7;
   public static final int ASC_RUNNING_TIMEOUT_ERROR = 8;
   public static final int ASC_NO_SAMPLE_ERROR = 11;
   public static final int CURRENT_SLOT_OCUPPIED_ERROR = 12;
   public static final int NO_SAMPLE_CURR_SLOT_ERROR = 13;
   public static final int ASC_CURR_BUSY_ERROR = 14;
   public static final int AEJ_NOT_AVAILABLE_ERROR = 15;
   /**
    * Code 20 follows 15; values 16 to 19 are not assigned here.
    */
   public static final int ASC_JUST_INITIALIZED = 20;
   // ASC动作超时
   public static final int AUTO_SAMPLE_CHANGER_OPERATION_TIMEOUT = 30;
   /**
    * Code 40 has no MSG_ or LEVEL_ constant in this interface.
    */
   public static final int AUTO_SAMPLE_CHANGER_UNINITIALIZED = 40;
   /**
    * Goes with code 0. It is the only status text here that reports success.
    */
   public static final String MSG_AUTO_SAMPLE_CHANGER_NO_ERROR = "Operation Done.";
   public static final String MSG_GAS_PRESSURE_LOW_ERROR = "External gas pressure is too low! Please check it.";
   public static final String MSG_ASC_CLAW_ERROR = "Auto Sample Changer's claw error! Please reboot the Auto Sample Changer or contact ACME.";
   public static final String MSG_LIFTING_MOTOR_ERROR = "Auto Sample Changer's lifting motor error\uff01 Please reboot the Auto Sample Changer or contact ACME.";
   public static final String MSG_CLAW_ROTATING_MOTOR_ERROR = "Auto Sample Changer's claw rotating motor error! Please reboot the Auto Sample Changer or contact ACME.";
   public static final String MSG_PLATE_ROTATING_MOTOR_ERROR = "Auto Sample Changer's sample plate rotating motor error! Please reboot the Auto Sample Changer or contact ACME.";
   public static final String MSG_EJECT_SAMPLE_ERROR = "Sample can not be ejected from the magnet! Please take it out mannually and run \"initasc\" command to continue.";
   public static final String MSG_ASC_NO_SAMPLE_ERROR = "There is a sample in the magnet! Please take it away.";
   public static final String MSG_CURRENT_SLOT_OCUPPIED_ERROR = "Current slot is occupied! Please take the sample away.";
   /**
    * The %d placeholder takes one integer, the slot number; formatting with 5 gives "No sample is
    * in current slot(5)!".
    */
   public static final String MSG_NO_SAMPLE_CURR_SLOT_ERROR = "No sample is in current slot(%d)!";
   public static final String MSG_ASC_CURR_BUSY_ERROR = "Auto Sample Changer is busy! Please wait...";
   public static final String MSG_AEJ_NOT_AVAILABLE_ERROR = "\"aej\" is not available(Auto Sample Changer is just initialized or there is no sample in the magnet)!";
   public static final String MSG_ASC_JUST_INITIALIZED = "Auto Sample Changer is just initialized. Please make sure there is no sample in the magnet and run \"aij(XX)\" again.";
   /**
    * This text is identical to MSG_ASC_RUNNING_TIMEOUT, so a user cannot tell code 30 from code 8
    * by the message alone.
    */
   public static final String MSG_AUTO_SAMPLE_CHANGER_OPERATION_TIMEOUT = "Time out! Please check the Auto Sample Changer's status.";
   public static final String MSG_EMERGENCY_STOP_BUTTON_PRESSED = "Emergency stop button of Auto Sample Changer was pressed.";
   public static final String MSG_ASC_RUNNING_TIMEOUT = "Time out! Please check the Auto Sample Changer's status.";
   /**
    * Text for a code not listed above, paired with LEVEL_UNKNOWN_ERROR; formatting with 9 gives
    * "ASC->Unknown error(9).".
    */
   public static final String MSG_ASC_UNKNOWN_ERROR = "ASC->Unknown error(%d).";
   public static final String LEVEL_AUTO_SAMPLE_CHANGER_NO_ERROR = "info";
   public static final String LEVEL_GAS_PRESSURE_LOW_ERROR = "error";
   public static final String LEVEL_ASC_CLAW_ERROR = "error";
   public static final String LEVEL_LIFTING_MOTOR_ERROR = "error";
   public static final String LEVEL_CLAW_ROTATING_MOTOR_ERROR = "error";
   public static final String LEVEL_PLATE_ROTATING_MOTOR_ERROR = "error";
   public static final String LEVEL_EJECT_SAMPLE_ERROR = "error";
   public static final String LEVEL_ASC_NO_SAMPLE_ERROR = "error";
   public static final String LEVEL_CURRENT_SLOT_OCUPPIED_ERROR = "error";
   public static final String LEVEL_NO_SAMPLE_CURR_SLOT_ERROR = "error";
   /**
    * A busy changer is reported at info level rather than error, and codes 15 and 20 are reported
    * at warn.
    */
   public static final String LEVEL_ASC_CURR_BUSY_ERROR = "info";
   public static final String LEVEL_AEJ_NOT_AVAILABLE_ERROR = "warn";
   public static final String LEVEL_ASC_JUST_INITIALIZED = "warn";
   public static final String LEVEL_AUTO_SAMPLE_CHANGER_OPERATION_TIMEOUT = "error";
   public static final String LEVEL_UNKNOWN_ERROR = "error";
}
