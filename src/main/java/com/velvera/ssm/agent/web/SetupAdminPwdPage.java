/*
 * Lets an operator change the agent web console's username and password. The page reads the config
 * properties file once when it is built and binds the username field to that copy. On submit it
 * checks the entries in a fixed order and stops at the first failure, so the file is rewritten
 * only when every check passes. It then writes the username and encoded password back to the same
 * file and hands the updated properties to the running application.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.web.model.MapModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.validation.validator.PatternValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupAdminPwdPage extends ConfigPage
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(SetupAdminPwdPage.class);
    
    /**
     * Read once per page instance; the username field edits this object and onSubmit stores the
     * whole object back, so other keys in the file are kept.
     */
    private Properties ssmagentProp = createProperties(SSMAgentApplication.getConfigFilePath());

    public SetupAdminPwdPage()
    {
        TextField<String> user = new TextField<String>("ousername", new MapModel(ssmagentProp, "username"));
        user.setRequired(true);
        // Matched against the whole input: letters, digits and underscore only, at most 50
        // characters.
        user.add(new PatternValidator("\\w{0,50}"));
        
        PasswordTextField opassword = new PasswordTextField("opassword", new Model<>());
        // Clears the typed value whenever the page renders again, so a password is not echoed back
        // after a failed submit.
        opassword.setResetPassword(true);
        
        PasswordTextField password = new PasswordTextField("npassword", new Model<>());
        password.setResetPassword(true);
        // Rejects the listed shell and markup characters and any whitespace, and caps the length
        // at 50; the confirm field uses the same rule.
        password.add(new PatternValidator("^(?!.*[=&;`'\"|*?!~<>^()\\[\\]{}$\\\\])(?=\\S+$).{0,50}$"));
        
        PasswordTextField cpassword = new PasswordTextField("cpassword", new Model<>());
        cpassword.setResetPassword(true);
        cpassword.add(new PatternValidator("^(?!.*[=&;`'\"|*?!~<>^()\\[\\]{}$\\\\])(?=\\S+$).{0,50}$"));

        Form<?> form = new Form<Void>("form")
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            protected void onSubmit()
            {
                // With no stored password the current password to match is the literal admin;
                // otherwise the stored value is decoded for a plain string comparison.
                String oldPwd = null;
                if (null == ssmagentProp.getProperty("password"))
                {
                    oldPwd = "admin";
                }
                else
                {
                    oldPwd = EncryptorUtil.decode(ssmagentProp.getProperty("password"));
                }
                
                // Refuses ADMIN as both the new username and the new password, in any letter case,
                // before the current password is even compared.
                if (isDefaultAdmin(user.getModelObject(), password.getModelObject()))
                {
                    error(getLocalizer().getString("ConfigPage.not.admin", this));
                    return;
                }
                else if (!oldPwd.equals(opassword.getModelObject()))
                {
                    error(getLocalizer().getString("ConfigPage.not.currentPwd", this));
                    return;
                }
                else if (!password.getModelObject().equals(cpassword.getModelObject()))
                {
                    error(getLocalizer().getString("ConfigPage.not.matchPwd", this));
                    return;
                }
                
                // Opening the stream truncates the file, so the properties are set and stored
                // inside the same block; an IOException is only logged and the user sees no
                // message.
                try (FileOutputStream fileOutputStream = new FileOutputStream(SSMAgentApplication.getConfigFilePath()))
                {
                    ssmagentProp.setProperty("username", user.getModelObject());
                    ssmagentProp.setProperty("password", EncryptorUtil.encode(password.getModelObject()));
                    // After storing, the same object is handed to the application so it holds the
                    // new values without reading the file again.
                    ssmagentProp.store(fileOutputStream, null);
                    
                    ((SSMAgentApplication)getApplication()).setConfigProperties(ssmagentProp);
                    
                    // The success text is added through the same feedback messages as the
                    // failures.
                    error(getLocalizer().getString("ConfigPage.save.password.success", this));
                }
                catch( IOException e )
                {
                    LOGGER.warn("", e);
                }
                
            }
        };

        form.add(user);
        form.add(opassword);
        form.add(password);
        form.add(cpassword);
        
        FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
        feedbackPanel.setOutputMarkupId(true);
        form.add(feedbackPanel);

        Button saveButton = new Button("save");
        form.add(saveButton);

        AjaxLink<Void> testLink = new AjaxLink<Void>("test")
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target)
            {
                
            }
        };
        form.add(testLink.setEnabled(false));

        add(form);
    }
    
    /**
     * Static because it runs from the field initializer before the constructor body; a missing or
     * unreadable file becomes an UnhandledException, so the page cannot be built.
     */
    private static Properties createProperties(String path)
    {
        Properties prop = new Properties();
        try (FileInputStream fileInputStream = new FileInputStream(path))
        {
            prop.load(fileInputStream);
            return prop;
        }
        catch (IOException e)
        {
            throw new UnhandledException(e);
        }
    }

    /**
     * True only when both values are non-empty and equal ADMIN ignoring case: admin with Admin
     * gives true, while ADMIN with ADMIN1, or a null password, gives false.
     */
    private static boolean isDefaultAdmin(String account, String password)
    {
        String defaultAccount = "ADMIN";
        String defaultPassword = "ADMIN";

        if (account != null && !account.isEmpty() && password != null && !password.isEmpty() &&
            account.equalsIgnoreCase(defaultAccount) && password.equalsIgnoreCase(defaultPassword))
        {
            return true;
        }
        return false;
    }
}
