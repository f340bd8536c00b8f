/*
 * Serializable type for agency business data that declares no fields and only a no-argument
 * constructor.
 */
package com.dravofen.tm.reg.domain;

import java.io.Serializable;

/**
 * 代办业务资料
 */
public class AgentBusiness implements Serializable {

	public AgentBusiness() {

	}

}
