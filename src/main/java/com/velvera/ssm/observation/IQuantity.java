/*
 * Declares no members; a class implements it only to carry this type.
 */
package com.velvera.ssm.observation;

public interface IQuantity {
}
