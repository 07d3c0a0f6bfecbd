/*
 * Describes one tab: the page it opens, a message key for its text, an index for ordering, and the
 * page classes that count as part of it.
 */
package com.velvera.ssm.agent.web.tab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Page;

public class TabData implements Comparable<TabData>, Serializable
{

	private static final long serialVersionUID = 1L;

	private Class<? extends Page> mMainPageClass;
	private List<Class<? extends Page>> mSubPageClasses = new ArrayList<Class<? extends Page>>();
	private String mTextKey;
	private int mIndex;

	public TabData(Class<? extends Page> aMainPageClass, String aTextKey, int aIndex)
	{
		mMainPageClass = aMainPageClass;
		mTextKey = aTextKey;
		mIndex = aIndex;
		// The main page is registered as a sub-page too, so containsPage is true for it unless
		// setSubPageClasses later replaces the list.
		mSubPageClasses.add(aMainPageClass);
	}

	public TabData addSubPageClass(Class<? extends Page> aPageClass)
	{
		mSubPageClasses.add(aPageClass);
		return this;
	}

	public boolean containsPage(Class<? extends Page> aPageClass)
	{
		// indexOf matches with Class.equals, so only the exact class counts, not a subclass.
		return (mSubPageClasses.indexOf(aPageClass) != -1);
	}

	public Class<? extends Page> getMainPageClass()
	{
		return mMainPageClass;
	}

	public TabData setMainPageClass(Class<? extends Page> aMMainPageClass)
	{
		this.mMainPageClass = aMMainPageClass;
		return this;
	}

	public List<Class<? extends Page>> getSubPageClasses()
	{
		// Returns the live list, so changes made by the caller alter this tab's membership.
		return mSubPageClasses;
	}

	public TabData setSubPageClasses(List<Class<? extends Page>> aMSubPageClasses)
	{
		this.mSubPageClasses = aMSubPageClasses;
		return this;
	}

	public String getTextKey()
	{
		return mTextKey;
	}

	public TabData setTextKey(String aMTextKey)
	{
		this.mTextKey = aMTextKey;
		return this;
	}

	public int getIndex()
	{
		return mIndex;
	}

	public TabData setIndex(int aMIndex)
	{
		this.mIndex = aMIndex;
		return this;
	}

	@Override
	public int compareTo(TabData aTabData2)
	{
		// Orders by index alone: indices 2 and 6 give -1, and equal indices give 0.
		if (mIndex == aTabData2.mIndex)
			return 0;
		else if (mIndex > aTabData2.mIndex)
			return 1;
		return -1;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality and hash stay identity-based from Object, so two tabs with equal fields are
		// still distinct.
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	
}
