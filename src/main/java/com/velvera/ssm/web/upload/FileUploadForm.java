/*
 * Form whose constructor turns on multipart encoding, which file upload fields need in order to
 * send their content.
 */
package com.velvera.ssm.web.upload;

import org.apache.wicket.markup.html.form.Form;

/**
 * A form that posts multipart data, for file uploads.
 */
public class FileUploadForm<T> extends Form<T> {

    private static final long serialVersionUID = 1L;

    public FileUploadForm(String aId) {
        super(aId);
        setMultiPart(true);
    }
}
