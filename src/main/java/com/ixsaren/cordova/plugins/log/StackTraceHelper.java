/*
 * Captures the current call stack as text, one line per frame, and also logs each frame's four
 * parts through Cordova's LOG.
 */
package com.ixsaren.cordova.plugins.log;

import org.apache.cordova.LOG;

public class StackTraceHelper {

    private static String TAG = "StackTraceHelper";

    /**
     * 抓取当前调用堆栈内容
     */
    public static String fetchCurrentStackTraceMsg(){
        String stackTraceMsg = "";
        // A new Throwable records the stack where it is made, so the first frame is this method
        // and its callers follow.
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();

        if (stackElements != null){
            for (int i = 0; i<stackElements.length; i++){
                String className =  stackElements[i].getClassName();
                String fileName = stackElements[i].getFileName();
                String lineNumber = stackElements[i].getLineNumber() + "";
                String methodName = stackElements[i].getMethodName();
                // "\\t" and "\\n" put a literal backslash and letter into the text, not a tab or
                // line break. A frame with no known file shows fileName:null.
                stackTraceMsg = stackTraceMsg  + "fileName:"+fileName+"\\tclassName:"+className+"\\tlineNumber:"+lineNumber+"\\tmethodName:"+methodName+"\\n";
                LOG.i(TAG,className);
                LOG.i(TAG,fileName);
                LOG.i(TAG,lineNumber);
                LOG.i(TAG,methodName);
            }

        }

        return stackTraceMsg;
    }


}
