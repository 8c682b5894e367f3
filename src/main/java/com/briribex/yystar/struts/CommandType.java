/*
 * Each value is passed to the link with a send and comes back in OnError, where BaseActivity casts
 * it back.
 */
package com.briribex.yystar.struts;

/**
 * The commands sent to the controller; a timeout is reported with the type that timed out.
 */
public enum CommandType {
	Command_Mode_Pwd,
	Command_Mode_Search
}
