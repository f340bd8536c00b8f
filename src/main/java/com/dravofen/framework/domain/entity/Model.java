/*
 * Marks domain models as Serializable, which Identity's byte-stream deepClone relies on.
 */
package com.dravofen.framework.domain.entity;

import java.io.Serializable;

public interface Model extends Serializable {

}
