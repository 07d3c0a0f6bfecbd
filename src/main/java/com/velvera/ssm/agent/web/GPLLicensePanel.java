/*
 * Shows the GPL license text in a modal window and records whether the user closed it with agree
 * or cancel. The text is read once, when the panel is built, from a file in the web application's
 * root folder; if the read fails, a fixed fallback sentence is shown instead. Both links set
 * isCancel and then close the supplied modal, so that flag is the panel's only outcome. A download
 * behavior that streams mTargetZip is also attached to the panel.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AuthorizeInstantiation({"ADMIN","USER"})
public class GPLLicensePanel extends Panel {
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = LoggerFactory.getLogger(GPLLicensePanel.class);
	private static String agentDir = Consts.SD5_PATH;
	public StringBuilder mMessage = new StringBuilder();
	private File mTargetZip;
	// Starts true, so the panel reports a cancel unless the agree link ran before the modal
	// closed.
	protected boolean isCancel = true;
	/**
	 * Constructor
	 * @param id
	 * @param modal
	 */
    public GPLLicensePanel(final String id, final ModalWindow modal) 
    {
    	super(id);
    	logger.debug("logPath={}", agentDir);
    	// The folder is the real path of the servlet context root, so the license file must sit
    	// beside the web application's top-level files.
    	String licensePath = getLibFolder() + "/LICENSE_GPL2.TXT";
    	File file = new File(licensePath);
    	TextArea text = new TextArea("license-approvement-context", Model.of(getLicenseFileContent(file)));
    	add(text);
    	/* Cancel */
    	AjaxLink<Void> CancelLink = new AjaxLink<Void>("cancel") {
    		private static final long serialVersionUID = 1L;
    		
    		@Override
    		public void onClick(AjaxRequestTarget target) {
    			isCancel = true;
    			modal.close(target);
    		}
    	};
    	
    	AjaxDownloadBehavior download = new AjaxDownloadBehavior() {
     		private static final long serialVersionUID = 1L;
     		
     		@Override 
     	    protected IResourceStream getResourceStream() {
     			AbstractResourceStream myResourceStream = new AbstractResourceStream() {
     				private static final long serialVersionUID = 1L;
     				
     				// A FileNotFoundException is caught here: its stack trace is printed and null
     				// is returned as the stream.
     				@Override
     				public InputStream getInputStream() throws ResourceStreamNotFoundException {
     					try {
     						return new FileInputStream(mTargetZip);
     					} catch (FileNotFoundException e) {
     						e.printStackTrace();
     						return null;
     					}
     				}
     				
     				@Override
     				public void close() throws IOException {
     				}
     			};
     			
     			return myResourceStream;
     		}

     		protected String getFileName() { return mTargetZip.getName(); }
     	};
    	/* Accept the GPL license */
     	AjaxLink<?> agreeLink = new AjaxLink<Void>("agree") {
     		private static final long serialVersionUID = 1L;
     		
            @Override
            public void onClick(AjaxRequestTarget target) {
            	// Set before closing so that anything reading isCancel after the close sees the
            	// agreement.
            	isCancel = false;
	        	modal.close(target);
            }
        };
        add(download);
    	add(CancelLink);
    	add(agreeLink);
    }
    
    /**
     * Get lib webapp folder.
     * @return
     */
    private String getLibFolder() {
		// The cast assumes the running application is a WebApplication; any other Application type
		// fails here.
		ServletContext sc = ((WebApplication)this.getApplication()).getServletContext();
		String folderString = sc.getRealPath("");
		logger.debug("folder:"+folderString);
		return folderString;
	}

    /**
     * Get license text from file.
     * @param aFile
     * @return
     */
	private static String getLicenseFileContent(File aFile) {
		// Any IOException, including a missing file, is logged and turned into a fixed message, so
		// the constructor never fails because of the license file.
		try {
			return FileUtil.getContent(aFile);
		} catch (IOException e) {
			logger.error("Can't load license file.", e);
			return "License file is missing.";
		}
	}
}
