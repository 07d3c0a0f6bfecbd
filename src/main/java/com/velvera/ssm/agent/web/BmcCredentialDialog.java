/*
 * Provides a reusable panel with a form that collects a BMC account and password and hands them to
 * a subclass hook. Both fields are required, so Wicket validation runs before the hook is called.
 * When either field is empty, the submit button's error path repaints only the feedback panel over
 * Ajax.
 */
package com.velvera.ssm.agent.web;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

public abstract class BmcCredentialDialog extends Panel {
    private static final long serialVersionUID = 1L;
    private TextField<String> bmcAccount;
    private Model<String> accountModel = new Model<String>();
    private PasswordTextField bmcPassword;
    private Model<String> passwordModel;
    private FeedbackPanel feedbackPanel;

    public BmcCredentialDialog(String id) {
        super(id);
        bmcAccount = new TextField<String>("bmcCredentialAccount", accountModel);
        bmcAccount.setRequired(true);
        passwordModel = new Model<String>();
        bmcPassword = new PasswordTextField("bmcCredentialPassword", passwordModel);
        bmcPassword.setRequired(true);
        // Clears the password model after each request, so the entered password is never written
        // back into the rendered field.
        bmcPassword.setResetPassword(true);
        Form<?> form = new Form<>("bmcCredentialForm");
        feedbackPanel = new FeedbackPanel("bmcCredentialFeedback");
        // Needed so the feedback panel can be added to the Ajax target in onError.
        feedbackPanel.setOutputMarkupId(true);
        AjaxButton submitButton = new AjaxButton("bmcCredentialSubmit") {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onSubmit(AjaxRequestTarget target) {
                BmcCredentialDialog.this.onSubmit(target, bmcAccount.getModelObject(), bmcPassword.getModelObject());
            }

            @Override
            protected void onError(AjaxRequestTarget target) {
                target.add(feedbackPanel);
            }
        };

        form.add(bmcAccount);
        form.add(bmcPassword);
        form.add(feedbackPanel);
        form.add(submitButton);
        add(form);
    }

    /**
     * Called only after both required fields pass validation, with their current values.
     */
    protected abstract void onSubmit(AjaxRequestTarget target, String account, String password);
}
