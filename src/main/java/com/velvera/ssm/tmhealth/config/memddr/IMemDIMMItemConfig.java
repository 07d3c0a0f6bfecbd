/*
 * One DIMM entry with a description, index, mux and slave byte, set directly or from one raw
 * config line.
 */
package com.velvera.ssm.tmhealth.config.memddr;

public interface IMemDIMMItemConfig {
    void setAttribute(String aLine);
    String getDescription();
    byte getIndex();
    byte getMux();
    byte getSlave();
    void setDescription(String aDescription);
    void setIndex(byte aIndex);
    void setMux(byte aMux);
    void setSlave(byte aSlave);
}
