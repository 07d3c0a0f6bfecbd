/*
 * Declares no properties of its own, so no map entry can name a field of this class.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * No reader gives these records on this platform, so the lookup map of systeminfodao.xml is empty.
 */
public class FRUBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
