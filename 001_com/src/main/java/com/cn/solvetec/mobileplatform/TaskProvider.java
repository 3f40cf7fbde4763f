/*
 * Serializable contract for objects that supply a Runnable to execute.
 */
package com.cn.solvetec.mobileplatform;

import java.io.Serializable;

public interface TaskProvider extends Serializable {
	Runnable getTask();
}
