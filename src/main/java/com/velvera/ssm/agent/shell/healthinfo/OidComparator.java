/*
 * Orders dotted numeric identifier strings by comparing their parts as integers from left to
 * right, ignoring everything from the first comma on. When one identifier is a prefix of the
 * other, the longer one sorts after it. A pair in which either value is not a String compares as
 * 1.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import java.io.Serializable;
import java.util.Comparator;

public class OidComparator implements Comparator<Object>, Serializable
{

	private static final long serialVersionUID = 1L;

	public OidComparator()
	{
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		if (o1 instanceof String && o2 instanceof String)
		{
			String l1 = (String) o1;
			String l2 = (String) o2;
			// Only the text before the first comma counts: for example "1.3.6,x" compares as
			// "1.3.6".
			l1 = (-1 != l1.indexOf(",")) ? l1.substring(0, l1.indexOf(",")) : l1;
			l2 = (-1 != l2.indexOf(",")) ? l2.substring(0, l2.indexOf(",")) : l2;
			
			String[] s1 = l1.split("[.]");
			String[] s2 = l2.split("[.]");
			int num, result;
			if (s1.length > s2.length)
			{
				for (num = 0; num < s2.length; num++)
				{
					result = doCompare(s1, s2, num);
					if (result != 0)
					{
						return result;
					}
				}
				// Parts equal over the shared length make the longer identifier greater, so
				// "1.2.3" sorts after "1.2".
				return 1;
			}
			else if (s1.length < s2.length)
			{
				for (num = 0; num < s1.length; num++)
				{
					result = doCompare(s1, s2, num);
					if (result != 0)
					{
						return result;
					}
				}
				return -1;
			}
			else
			{
				for (num = 0; num < s1.length; num++)
				{
					result = doCompare(s1, s2, num);
					if (result != 0)
					{
						return result;
					}
				}
				return 0;
			}
		}
		return 1;
	}

	private int doCompare(String[] aS1, String[] aS2, int aIdx)
	{
		// Each part must parse as an int; otherwise NumberFormatException propagates out of
		// compare.
		int n1 = Integer.parseInt(aS1[aIdx]);
		int n2 = Integer.parseInt(aS2[aIdx]);
		if (n1 == n2)
		{
			return 0;
		}
		if (n1 > n2)
		{
			return 1;
		}
		return -1;
	}
}
