package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog showing the product name, version, build date and copyright.
 */
public class About extends JDialog {
  private static final long serialVersionUID = 4911400930133639798L;
  private final JPanel contentPanel = new JPanel();

  /**
   * Create the dialog.
   */
  public About(String version, String buildDate) {
    setResizable(false);
    // The window icon is loaded from logo.gif on the classpath through this class's loader.
    setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
    setTitle("About");
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    // MigLayout puts captions in column 0 and their values in column 1, with one row per field,
    // rows 0 to 3.
    contentPanel.setLayout(new MigLayout());
    {
      JLabel lblProductName = new JLabel("Product Name:");
      contentPanel.add(lblProductName, "cell 0 0");
    }
    {
      JLabel productNameText = new JLabel("VelneDex IP100 GUI");
      contentPanel.add(productNameText, "cell 1 0");
    }
    {
      JLabel lblProductVersion = new JLabel("Product Version:");
      contentPanel.add(lblProductVersion, "cell 0 1");
    }
    {
      JLabel versionText = new JLabel(version);
      contentPanel.add(versionText, "cell 1 1");
    }
    {
      JLabel lblBuildDate = new JLabel("Build Date:");
      contentPanel.add(lblBuildDate, "cell 0 2");
    }
    {
      JLabel buildDateText = new JLabel(buildDate);
      contentPanel.add(buildDateText, "cell 1 2");
    }
    {
      JLabel lblCopyright = new JLabel("Copyright:");
      contentPanel.add(lblCopyright, "cell 0 3,aligny top");
    }
    {
      JTextPane copyrightText = new JTextPane();
      copyrightText.setEditable(false);
      // The read-only pane takes the look and feel's inactive text field background, so it looks
      // like plain text and not an input.
      copyrightText.setBackground(UIManager.getColor("TextField.inactiveBackground"));
      copyrightText.setText("(c) Acme Corp.\r\nAll rights reserved.");
      contentPanel.add(copyrightText, "cell 1 3");
    }
    //
    // Make the window as small as possible while containing all its
    // components.
    //
    pack();
  }
}
