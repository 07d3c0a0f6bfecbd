/*
 * Prints a record count, then turns each row of flat key/value strings into an ordered map in a
 * DataBean and prints the form view's rendering of it.
 */
package com.velvera.ssm.sysinfo.cli;

import com.velvera.ssm.model.remote.bean.DataBean;
import com.velvera.ssm.ssh.iservice.view.ICLIViewerService;
import com.velvera.ssm.ssh.view.FormViewImpl;

import java.util.LinkedHashMap;

public class CliFormater {

	public static void display(String[][] data) {
		ICLIViewerService formView = null;
		DataBean db = null;

		System.out.println(" Total record count : " + data.length);

		formView = new FormViewImpl();
		db = dataAry2Bean(data);
		System.out.println(formView.getDisplay(db));
	}

	private static DataBean dataAry2Bean(String[][] data) {
		DataBean db = new DataBean();
		LinkedHashMap<String, String> map = null;

		// Each row alternates key and value, so it needs an even length; {"a","1","b","2"} becomes
		// {a=1, b=2} with its order kept.
		for (int i = 0; i < data.length; i++) {
			map = new LinkedHashMap<String, String>();
			for (int j = 0; j < data[i].length; j = j + 2) {
				map.put(data[i][j], data[i][j + 1]);
			}
			db.addData(map);
		}
		return db;
	}
}
