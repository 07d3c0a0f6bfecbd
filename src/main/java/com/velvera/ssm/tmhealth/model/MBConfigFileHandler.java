/*
 * Saves a motherboard object to a UTF-8 text file and reads it back. Writing puts the
 * motherboard's toString on the first line, then one line per monitor item, then one per
 * parameter. Reading feeds each line to an MBConfigParser and returns the motherboard the parser
 * built.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.io.IFileHandler;
import com.velvera.ssm.tmhealth.parser.EndState;
import com.velvera.ssm.tmhealth.parser.MBConfigParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class MBConfigFileHandler implements IFileHandler {

    public void write(Object aObj, String aFileName) {
        // Any object that is not a motherboard is rejected before the file is opened.
        if(!(aObj instanceof IMotherboardObject)) {
            throw new RuntimeException("Only support to write motherboard object. Unexpect Object: " + aObj.getClass().getName());
        }
        IMotherboardObject mbObject = (IMotherboardObject) aObj;

        PrintWriter pw;
        try {
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(aFileName),
                    StandardCharsets.UTF_8));
            // The inner finally closes the writer even when a toString call throws.
            try{
                pw.write(mbObject.toString());
                pw.write("\n");

                // Monitor items are written before parameters, so both groups come after the
                // motherboard line.
                for(IMonitorItemObject item : mbObject.getMonitorItemObjects()) {
                    pw.write(item.toString());
                    pw.write("\n");
                }

                for(IParameterObject item : mbObject.getParameterObjects()) {
                    pw.write(item.toString());
                    pw.write("\n");
                }

            } finally {
                if (pw != null) {
                    pw.close();
                }
            }

        } catch(Exception e) {
            // Every failure, including one raised by a toString call, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public Object read(String aFileName) {
        String line = null;
        MBConfigParser parser = new MBConfigParser();

        try (BufferedReader br = new BufferedReader(  new InputStreamReader(new FileInputStream(aFileName), StandardCharsets.UTF_8))) {
            while ((line = br.readLine()) != null) {
                parser.parse(line);

                // Reading stops once the parser reaches its end state, so any later lines are
                // ignored.
                if (parser.getState() instanceof EndState)
                    break;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return parser.getMotherboard();
    }
}
