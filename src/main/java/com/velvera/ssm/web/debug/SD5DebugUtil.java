/*
 * Command-line entry point that loads a Spring context from two classpath XML files and takes the
 * systemInfo bean from it. It then writes a system info file and copies it into a base directory.
 * It exits with 0 on success; any Throwable prints its message and exits with 2.
 */
package com.velvera.ssm.web.debug;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.web.troubleshooting.TroubleshootingUtil;

import java.io.File;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SD5DebugUtil {

	public static void main(String[] argvs)
	{
		try{


			String basedir=".";
			// The base directory stays "." unless exactly one argument naming an existing path is
			// given. For example, {"/tmp"} uses /tmp, while two arguments keep ".".
			if(argvs.length==1 && (new File(argvs[0])).exists()) 	basedir=argvs[0];
			ApplicationContext context = new ClassPathXmlApplicationContext(new String[]{"SSMAgentWeb.xml","systeminfodao.xml"});
			ISystemInfo systemInfo = (ISystemInfo) context.getBean("systemInfo");


			//create the system info file directly and copy it to the base directory
			File file=TroubleshootingUtil.createSystemInfo(TroubleshootingUtil.systeminfoList, systemInfo);
			FileUtil.copy(file.getAbsolutePath(),basedir+"/"+file.getName());

			System.exit(0);
		}
		catch(Throwable e)
		{
			System.out.println("Create systeminfo file failed: "+e.getMessage());
			System.exit(2);
		}

	}
}
