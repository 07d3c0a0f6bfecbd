/*
 * Declares no methods; IModelBinding.bind takes one as its error target.
 */
package com.velvera.ssm.tmhealth.parser;

public interface IErrorCollector {
}
