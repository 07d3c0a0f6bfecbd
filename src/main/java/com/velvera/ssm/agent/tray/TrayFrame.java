package com.velvera.ssm.agent.tray;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * main frame for tray
 * 
 *
 */

public class TrayFrame {

    /**
     * logger
     */
    private static Logger logger = LoggerFactory.getLogger(TrayFrame.class);

    /**
     * tray app
     */
    private static JFrame mFrame = new JFrame(PopupSetting.TRAY_TITLE);

    /**
     * current index to show message
     */
    private static int mCurrentIdx = 0;

    /**
     * text panel to show message
     */
    private static JTextArea mTextArea = new JTextArea();

    /**
     * pagination information to show messages
     */
    private static Label mCntLabel = new Label("", Label.RIGHT);
    
    /**
     * tray icon 
     */
    private static TrayIcon mTrayIcon = null;
    
    /**
     * received messages
     */
    private static List<String> mMsgList = new LinkedList<>();

    /**
     * Add all required panels
     * 
     * @param pane
     * @see
     */
    private void addComponentsToPane(Container pane) {
        
        // Row 0 holds the display panel across 4 columns. Row 1 holds Acknowledge in column 0,
        // Dismiss in column 1 and the arrows in column 2.
        pane.setLayout(new GridBagLayout());
        
        // layout bag
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.HORIZONTAL;  //natural height, maximum width

        c.fill = GridBagConstraints.HORIZONTAL;
        
        // set window padding
        c.ipadx = 30;
        // This adds 40 px to the display panel's 220 px preferred height.
        c.ipady = 40;

        // Set weighting
        c.weightx = 0.0;
        c.weighty = 0.0;

        // set panel location
        c.gridwidth = 4;
        c.gridx = 0;
        c.gridy = 0;

        pane.add(getDisplayPanel(), c);

        // button panel
        JButton button = new JButton("Acknowledge");

        // Set weighting
        c.weightx = 0.5;

        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 10;

        // Set button panel location
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;

        pane.add(button, c);

        // The shown message is removed from the shared list. Example: with 3 messages at index 2,
        // the index becomes 1 and the label shows 2/2. At index 0 of 3, the index stays 0 and the
        // next message shows as 1/2.
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Remove current message
                if (0 == mMsgList.size()) {

                    // nothing to process
                    mFrame.setVisible(false);

                } else if (1 == mMsgList.size()) {

                    // Only remove this message
                    mMsgList.remove(mCurrentIdx);

                    // Decrease current index
                    mCurrentIdx--;

                    // When only one message exist and current frame will be closed
                    mFrame.setVisible(false);

                } else if (mCurrentIdx + 1 == mMsgList.size()) {

                    // Have more than one messages and already on the last one
                    mMsgList.remove(mCurrentIdx);

                    // Decrease current index
                    mCurrentIdx--;

                    // pop up for the previous message
                    updatePanel(mMsgList);

                } else {

                    // remove current message
                    mMsgList.remove(mCurrentIdx);

                    // update panel
                    updatePanel(mMsgList);
                }

                // With a single message, the branch above leaves the index at -1. Once the list is
                // empty, the index is reset to 0 and the icon set back to normal.
                if (0 == mMsgList.size()) {

                    // reset index
                    mCurrentIdx = 0;

                    // mTrayIcon is null when setTrayIcon was never called, as in the test main.
                    if (null != mTrayIcon) {

                        // change to normal
                        mTrayIcon.setImage(PopupSetting.NORMAL_IMG);
                    }

                }

            }

        });

        button = new JButton("Dismiss");

        c.fill = GridBagConstraints.HORIZONTAL;

        // Set weighting
        c.weightx = 0.5;

        c.ipady = 10;

        // Set button panel location
        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 1;

        pane.add(button, c);

        // Dismiss button listener, simply hide current window
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // This only hides the window. The messages stay in the list and the icon stays
                // critical.
                mFrame.setVisible(false);
            }

        });

        // Set weighting
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.weighty = 0.0;

        c.ipady = 28;

        // Set arrow panel location
        c.gridwidth = 1;
        c.gridx = 2;
        c.gridy = 1;

        pane.add(getArrowPanel(), c);

    }

    /**
     * display message panel
     * 
     * @return display message panel
     * @see
     */
    private static JPanel getDisplayPanel() {

        JPanel displayPanel = new JPanel();

        displayPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // natural height, maximum width
        c.fill = GridBagConstraints.HORIZONTAL;

        // The text area is read-only and wraps long lines at word boundaries.
        mTextArea.setEditable(false);
        mTextArea.setLineWrap(true);
        mTextArea.setWrapStyleWord(true);
        mTextArea.setOpaque(false);

        mTextArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));

        mTextArea.setAutoscrolls(true);

        // The scroll pane is held at 281x200; the text area keeps its natural height inside it,
        // so longer text can be scrolled.
        Dimension dimension = new Dimension(281, 200);

        mTextArea.setMaximumSize(dimension);
        mTextArea.setMinimumSize(dimension);

        JScrollPane scrollPanel = new JScrollPane(mTextArea);
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 10));
        
        scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPanel.setMinimumSize(dimension);
        scrollPanel.setPreferredSize(dimension);

        // padding
        c.ipadx = 5;
        c.ipady = 20;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 0;

        displayPanel.add(scrollPanel, c);

        // Reset
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        c.gridwidth = 1;
        c.insets = new Insets(0, 0, 0, 10);

        c.gridx = 2;
        c.gridy = 1;

        // The page counter sits below the text in the right column, e.g. "2/5".
        displayPanel.add(mCntLabel, c);

        displayPanel.setBorder(BorderFactory.createLineBorder(PopupSetting.BORDER_COLOR, 1));

        // set panel size
        dimension = new Dimension(300, 220);
        
        displayPanel.setMaximumSize(dimension);
        displayPanel.setMinimumSize(dimension);
        displayPanel.setPreferredSize(dimension);

        return displayPanel;
    }

    /**
     * arrow panel
     * 
     * @return arrow panel
     * @see
     */
    private JPanel getArrowPanel() {

        JPanel arrowPanel = new JPanel();

        // Zero rows with one column stacks the two arrow buttons vertically.
        arrowPanel.setLayout(new GridLayout(0, 1));

        BasicArrowButton narrowBtn = new BasicArrowButton(BasicArrowButton.NORTH);
        BasicArrowButton sarrowBtn = new BasicArrowButton(BasicArrowButton.SOUTH);

        arrowPanel.add(narrowBtn);
        arrowPanel.add(sarrowBtn);

        // Up moves to the previous message and down to the next. updatePanel pulls an index that
        // falls outside the list back into range.
        narrowBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Decrease current index
                mCurrentIdx--;

                // update panel
                updatePanel(mMsgList);
            }

        });

        sarrowBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Increase current index
                mCurrentIdx++;

                // update panel
                updatePanel(mMsgList);
            }

        });

        return arrowPanel;
    }

    /**
     * Create tray frame
     * 
     * @see
     */
    public void createGUI() {

        // Terminate when closed
        mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // All fields are static, so every TrayFrame shares one window. Each createGUI call adds
        // another set of components to it.
        addComponentsToPane(mFrame.getContentPane());

        // UI size
        mFrame.setSize(300, 310);
        
        // setUndecorated has to run before the frame is first made displayable; Swing throws
        // IllegalComponentStateException after that.
        mFrame.setUndecorated(true);

        mFrame.setLocationByPlatform(true);

        // border color
        mFrame.getRootPane().setBorder(BorderFactory.createLineBorder(PopupSetting.BORDER_COLOR, 6));

        // center on screen
        mFrame.setLocationRelativeTo(null);

    }

    /**
     * Popup tray main frame
     * 
     * @param aX
     * @param aY
     * @see
     */
    public void showGUI(Integer aX, Integer aY) {

        // This explicit position overrides the centering done in createGUI.
        mFrame.setLocation(aX, aY);
        mFrame.setVisible(true);
    }

    /**
     * Create and show GUI
     */
    public void createAndShowGUI() {

        createGUI();
        showGUI(100, 100);
    }

    /**
     * Test
     * 
     * @param args
     * @see
     */
    public static void main(String[] args) {

        // A test entry point that runs on the event thread. With an empty list, the window shows
        // the placeholder text and "0/0".
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                TrayFrame frame = new TrayFrame();
                frame.createAndShowGUI();

                // Update
                frame.updatePanel(mMsgList);

            }

        });
    }

    /**
     * Update message in current panel
     * 
     * @param aMsgList
     *            message list
     * @see
     */
    public void updatePanel(List<String> aMsgList) {

        // save messages
        mMsgList = aMsgList;

        // For an empty list, a placeholder is shown and the index is left unchanged.
        if (0 == aMsgList.size()) {

            mTextArea.setText("This system has the health information:\n"
                    + " No more message.\n\n\n\n\n\n");

            mCntLabel.setText("0/0");

        } else if (mCurrentIdx >= aMsgList.size()) {

            // Index decreased
            mCurrentIdx = aMsgList.size() - 1;

            // In the two range branches, only the index changes. The text and label keep their
            // previous content until the next call.
            logger.debug("Out of index. mCurrentIdx = {}", mCurrentIdx);

        } else if (mCurrentIdx < 0) {

            // Index increased
            mCurrentIdx = 0;

            logger.debug("Out of index. mCurrentIdx = {}", mCurrentIdx);

        } else {

            // update content
            mTextArea.setText(TrayMessage.parseText(aMsgList.get(mCurrentIdx)));

            // update label
            mCntLabel.setText((mCurrentIdx + 1) + "/" + aMsgList.size());
        }
    }
    
    /**
     * Popup window
     * 
     * @see
     */
    public void popup() {

        // The window reappears at the last position given to showGUI.
        mFrame.setVisible(true);
    }
    
    /**
     * set tray icon
     * 
     * @param aTrayIcon tray icon
     */
    public void setTrayIcon(TrayIcon aTrayIcon){
        
        // The field is static, so the icon is shared by all TrayFrame objects.
        mTrayIcon = aTrayIcon;
    }
}
