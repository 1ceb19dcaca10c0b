/*
 * Swing panel that edits the static settings held in MbusBroadcast. It has an Ethernet section
 * (enable box, protocol, IP port) and a serial section (source port plus five destination ports,
 * each with an enable box). set() copies the stored values into the widgets, and get() copies the
 * widget values back. So set() belongs before the panel is shown, and get() goes where edits are
 * kept.
 */
package com.velnedex.gateway.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class MbusBroadcastPanel extends JPanel {

  private static final long serialVersionUID = -6986768611956239869L;
  // Card name
  public final String cardName = "Splitter Mode";
  private JCheckBox enableEth;
  private JComboBox<String> protocol;
  private JSpinner ethPort;
  private JSpinner dstPort_1;
  private JLabel lblProtocol;
  private JLabel lblEthPort;
  private JLabel lblComPort;
  private JSpinner dstPort_5;
  private JCheckBox enableSer;
  private JSpinner dstPort_2;
  private JSpinner dstPort_3;
  private JSpinner dstPort_4;
  private JSpinner srcPort;
  private JLabel lblSrcPort;
  private JCheckBox enable_1;
  private JCheckBox enable_2;
  private JCheckBox enable_3;
  private JCheckBox enable_4;
  private JCheckBox enable_5;

  public MbusBroadcastPanel() {
      // Each time the panel becomes visible it writes its page name into the shared GatewayUI.help
      // field, so the last card shown sets that value.
      addComponentListener(new ComponentAdapter() {
        @Override
        public void componentShown(ComponentEvent e) {
          GatewayUI.help = "broadcast.html";
        }
      });
    setBorder(null);
    setLayout(new MigLayout());
    
    lblProtocol = new JLabel("Protocol");
    lblProtocol.setToolTipText("<html>\r\n" + "Type of modbus and transport method to use.\r\n"
        + "</html>");
    add(lblProtocol, "cell 1 0");
    
    lblEthPort = new JLabel("IP Port");
    lblEthPort.setToolTipText("<html>\r\n" + 
    		"IP port number.  It is best to use 1024 and above<br>\r\n" + 
    		"since lower numbers are well-known ports.\r\n" + 
    		"</html>");
    add(lblEthPort, "cell 2 0");
    
    lblComPort = new JLabel("Dst Port");
    lblComPort.setToolTipText("<html>\r\n" + "Serial port number in the range 0 to 4.\r\n" + "</html>");
    add(lblComPort, "cell 3 0");
    
    enableEth = new JCheckBox("");
    // Ticking the Ethernet box unticks the serial box, and the serial listener below does the
    // reverse, so a user click never leaves both ticked; unticking leaves the other box as it was.
    enableEth.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (enableEth.isSelected()) {
          enableSer.setSelected(false);
        }
      }
    });
    add(enableEth, "cell 0 1");
    protocol = new JComboBox<String>();
    // Sizes the combo box from this prototype text rather than from the entries.
    protocol.setPrototypeDisplayValue("MTCP ");
    // The list position is what gets stored: 0 is TCP, 1 is UDP and 2 is MTCP, so reordering this
    // array changes the meaning of saved settings.
    protocol.setModel(new DefaultComboBoxModel<String>(new String[] { "TCP", "UDP", "MTCP" }));
    add(protocol, "cell 1 1");
    
    ethPort = new JSpinner();
    ethPort.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
    add(ethPort, "cell 2 1");
    
    // Each destination row puts its enable box and port spinner in the same MigLayout cell so they
    // sit side by side; enable_n pairs with dstPort_n and array index n-1.
    enable_1 = new JCheckBox("");
    add(enable_1, "cell 3 1");
    
    dstPort_1 = new JSpinner();
    // Serial port numbers run 0 to 4, matching the tooltips.
    dstPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(dstPort_1, "cell 3 1");
    
    lblSrcPort = new JLabel("Src Port");
    lblSrcPort.setToolTipText("<html>\r\n" + "Serial port number in the range 0 to 4.\r\n" + "</html>");
    add(lblSrcPort, "cell 1 2");
    
    enable_2 = new JCheckBox("");
    add(enable_2, "cell 3 2");
    
    dstPort_2 = new JSpinner();
    dstPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(dstPort_2, "cell 3 2");
    
    enableSer = new JCheckBox("");
    enableSer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (enableSer.isSelected()) {
          enableEth.setSelected(false);
        }
      }
    });
    add(enableSer, "cell 0 3");
    
    srcPort = new JSpinner();
    srcPort.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(srcPort, "cell 1 3");
    
    enable_3 = new JCheckBox("");
    add(enable_3, "cell 3 3");
    
    dstPort_3 = new JSpinner();
    dstPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(dstPort_3, "cell 3 3");
    
    enable_4 = new JCheckBox("");
    add(enable_4, "cell 3 4");
    
    dstPort_4 = new JSpinner();
    dstPort_4.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(dstPort_4, "cell 3 4");
    
    enable_5 = new JCheckBox("");
    add(enable_5, "cell 3 5");
    
    dstPort_5 = new JSpinner();
    dstPort_5.setModel(new SpinnerNumberModel(0, 0, 4, 1));
    add(dstPort_5, "cell 3 5");
  }

  /**
   * The stored protocol must be 0 to 2, or -1 for no selection, since JComboBox.setSelectedIndex
   * throws IllegalArgumentException for anything else; setSelected here fires no action listener.
   */
  public void set() {
    enableEth.setSelected(MbusBroadcast.enableEth);
    enableSer.setSelected(MbusBroadcast.enableSer);
    
    protocol.setSelectedIndex(MbusBroadcast.protocol);
    ethPort.setValue(MbusBroadcast.ethPort);

    // Rows map in order to indexes 0 to 4 of MbusBroadcast.enable and dstPort, so both arrays need
    // at least five elements.
    enable_1.setSelected(MbusBroadcast.enable[0]);
    enable_2.setSelected(MbusBroadcast.enable[1]);
    enable_3.setSelected(MbusBroadcast.enable[2]);
    enable_4.setSelected(MbusBroadcast.enable[3]);
    enable_5.setSelected(MbusBroadcast.enable[4]);
    
    dstPort_1.setValue(MbusBroadcast.dstPort[0]);
    dstPort_2.setValue(MbusBroadcast.dstPort[1]);
    dstPort_3.setValue(MbusBroadcast.dstPort[2]);
    dstPort_4.setValue(MbusBroadcast.dstPort[3]);
    dstPort_5.setValue(MbusBroadcast.dstPort[4]);

    srcPort.setValue(MbusBroadcast.srcPort);
  }

  public void get() {
    MbusBroadcast.enableEth = enableEth.isSelected();
    MbusBroadcast.enableSer = enableSer.isSelected();
    
    MbusBroadcast.protocol = protocol.getSelectedIndex();
    // commitEdit moves text still being typed in a spinner's editor into its model, so getValue
    // below returns what the user sees.
    try {
      ethPort.commitEdit();
      dstPort_1.commitEdit();
      dstPort_2.commitEdit();
      dstPort_3.commitEdit();
      dstPort_4.commitEdit();
      dstPort_5.commitEdit();
      srcPort.commitEdit();
    }catch ( ParseException e ) { }
    // The spinner models were built from int arguments, so their values are Integer objects and
    // these casts hold.
    MbusBroadcast.ethPort = (Integer) ethPort.getValue();
    
    MbusBroadcast.enable[0] = enable_1.isSelected();
    MbusBroadcast.enable[1] = enable_2.isSelected();
    MbusBroadcast.enable[2] = enable_3.isSelected();
    MbusBroadcast.enable[3] = enable_4.isSelected();
    MbusBroadcast.enable[4] = enable_5.isSelected();

    MbusBroadcast.dstPort[0] = (Integer) dstPort_1.getValue();
    MbusBroadcast.dstPort[1] = (Integer) dstPort_2.getValue();
    MbusBroadcast.dstPort[2] = (Integer) dstPort_3.getValue();
    MbusBroadcast.dstPort[3] = (Integer) dstPort_4.getValue();
    MbusBroadcast.dstPort[4] = (Integer) dstPort_5.getValue();
    
    MbusBroadcast.srcPort = (Integer) srcPort.getValue();
  }
}
