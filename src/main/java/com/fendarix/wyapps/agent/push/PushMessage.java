/*
 * Empty serializable type; the shown code gives it no fields or methods.
 */
package com.fendarix.wyapps.agent.push;

import java.io.Serializable;

public class PushMessage implements Serializable {
}
