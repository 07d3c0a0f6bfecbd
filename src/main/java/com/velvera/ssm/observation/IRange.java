/*
 * Declares no members; implementing it only gives a class this type.
 */
package com.velvera.ssm.observation;

public interface IRange {
}
