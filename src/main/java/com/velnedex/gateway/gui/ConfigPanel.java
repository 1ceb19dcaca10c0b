/*
 * Builds the configuration editor: a navigation tree on the left and a CardLayout of settings
 * panels on the right. The text of each tree node is the name of the card it shows. set() pushes
 * values from the config object into every panel, and get() pulls them back. Clicking the tree, or
 * selecting the Connections node, runs get() and Config.validate(), so edits are copied into the
 * config whenever the user navigates. select() lets other code switch cards by node name.
 */
package com.velnedex.gateway.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

/**
 * This is a panel that contains the JTree for the parts of the configuration panel.
 */
public class ConfigPanel extends JPanel {
  private static final long serialVersionUID = -2443423684629925156L;
  private EthPanel network;
  private SerialPanel serial;
  public ModbusIpPanel modbusIp;
  private VsServerPanel vsServer;
  private VsClientPanel vsClient;
  private ConnectPanel connect;
  private RestartPanel restart;
  public SerialMuxPanel serialMux;
  private SerialMasterPanel serialMaster;

  private JPanel treePanel;
  private JPanel cardPanel;
  private JTree tree;
  private CardLayout card;
  private GeneralPanel general;

  private SummaryPanel summary;
  private SplashPanel splash;
  private DigitalPanel digital;
  private MbusIntPanel mbusInt;
  public MbusIpSlavePanel mbusIpSlave;
  public MbusSerSlavePanel mbusSerSlave;
  private MbusBroadcastPanel mbusBroadcast;

  /**
   * Create the panel.
   */
  public ConfigPanel() {
    setLayout(new MigLayout());

    treePanel = new JPanel();
    treePanel.setBackground(Color.WHITE);
    treePanel.setBorder(new LineBorder(new Color(0, 0, 0)));
    add(treePanel, "cell 0 0,growy");

    //
    // Instantiate each of the card panels.
    //
    network = new EthPanel();
    serial = new SerialPanel();
    modbusIp = new ModbusIpPanel();
    vsServer = new VsServerPanel();
    vsClient = new VsClientPanel();
    connect = new ConnectPanel();
    restart = new RestartPanel();
    serialMux = new SerialMuxPanel();
    serialMaster = new SerialMasterPanel();
    general = new GeneralPanel();
    summary = new SummaryPanel();
    splash = new SplashPanel();
    digital = new DigitalPanel();
    mbusInt = new MbusIntPanel();
    mbusIpSlave = new MbusIpSlavePanel();
    mbusSerSlave = new MbusSerSlavePanel();
    mbusBroadcast = new MbusBroadcastPanel();

    //
    // Add each panel to the card layout.
    //
    cardPanel = new JPanel();
    cardPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
    // Card names below must match the tree node strings exactly, because the selection listener
    // passes the node text straight to card.show.
    card = new CardLayout(0, 0);
    cardPanel.setLayout(card);
    cardPanel.add(network, "Network");
    cardPanel.add(serial, "Serial");
    cardPanel.add(modbusIp, "IP Mux");
    cardPanel.add(vsServer, "Virtual Serial Server");
    cardPanel.add(vsClient, "Virtual Serial Client");
    cardPanel.add(connect, "Connect");
    cardPanel.add(restart, "Monitor/Restart");
    cardPanel.add(serialMux, "Serial Mux");
    cardPanel.add(serialMaster, "Serial Master");
    // The card name carries the same trailing spaces as the root node's text. Trimming either one
    // would stop the root node from showing this card.
    cardPanel.add(splash, "Config                                       ");
    cardPanel.add(summary, "Connections");
    cardPanel.add(general, "General");
    cardPanel.add(digital, "Digital I/O");
    cardPanel.add(mbusInt, "Modbus RTU");
    cardPanel.add(mbusIpSlave, "Modbus IP Slave");
    cardPanel.add(mbusSerSlave, "Modbus Serial Slave");
    cardPanel.add(mbusBroadcast, "Splitter Mode");
    add(cardPanel, "cell 1 0");

    tree = new JTree();
    tree.setModel(new DefaultTreeModel(
            new DefaultMutableTreeNode("Config                                       ") {
              private static final long serialVersionUID = -3782150566915545958L;

              {
                add(new DefaultMutableTreeNode("General"));
                add(new DefaultMutableTreeNode("Network"));
                add(new DefaultMutableTreeNode("Serial"));
                add(new DefaultMutableTreeNode("Digital I/O"));
                add(new DefaultMutableTreeNode("Monitor/Restart"));

                DefaultMutableTreeNode connections = new DefaultMutableTreeNode("Connections");
                connections.add(new DefaultMutableTreeNode("IP Mux"));
                connections.add(new DefaultMutableTreeNode("Serial Mux"));
                connections.add(new DefaultMutableTreeNode("Virtual Serial Server"));
                connections.add(new DefaultMutableTreeNode("Virtual Serial Client"));
                connections.add(new DefaultMutableTreeNode("Serial Master"));
                connections.add(new DefaultMutableTreeNode("Splitter Mode"));
                add(connections);

                DefaultMutableTreeNode mbus = new DefaultMutableTreeNode("Modbus RTU");
                mbus.add(new DefaultMutableTreeNode("Modbus IP Slave"));
                mbus.add(new DefaultMutableTreeNode("Modbus Serial Slave"));
                add(mbus);

                DefaultMutableTreeNode advanced = new DefaultMutableTreeNode("Advanced");
                advanced.add(new DefaultMutableTreeNode("Connect"));
                add(advanced);
              }
            }
    ));
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
    // Removing the folder and leaf icons leaves the tree as a plain indented text list.
    renderer.setClosedIcon(null);
    renderer.setOpenIcon(null);
    renderer.setLeafIcon(null);

    tree.setRowHeight(tree.getComponent(0).getPreferredSize().height);
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent arg0) {
        // Any click on the tree, even on the node already selected, clears the status bar, then
        // copies every panel into the config and validates it.
        StatusBar.clear();
        get();
        Config.validate();
      }
    });

    tree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent arg0) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        if (node == null) {
          //
          // Nothing is selected.
          //
          return;
        }

        // The node text is used as the card name. Advanced has no card, so CardLayout.show does
        // nothing for it and the previous card stays visible.
        String s = node.toString();

        //
        // Refresh the connections summary from the current panel values when it is selected.
        //
        if (s.compareTo("Connections") == 0) {
          StatusBar.clear();
          get();
          Config.validate();
          summary.set();
        }

        //
        // Show the appropriate panel.
        //
        card.show(cardPanel, s);
      }
    });

    //
    // Expand all nodes.
    //
    for (int i = 0; i < tree.getRowCount(); i++) {
      // getRowCount() is read again on each pass, so rows revealed by expanding a node are visited
      // too, and Connections, Modbus RTU and Advanced all end up open.
      tree.expandRow(i);
    }
    // Selecting row 0 after the listener is attached fires the listener, which shows the root's
    // splash card at start-up.
    tree.setSelectionRow(0);

    treePanel.add(tree, "cell 0 0");
  }

  /**
   * Set the value of each panel with the values from the config object.
   */
  public void set() {
    // Each panel reads its values from the config object. The summary is included so the
    // connections overview matches the loaded values.
    general.set();
    network.set();
    serial.set();
    modbusIp.set();
    vsServer.set();
    vsClient.set();
    connect.set();
    serialMux.set();
    serialMaster.set();
    summary.set();
    digital.set();
    restart.set();
    mbusInt.set();
    mbusIpSlave.set();
    mbusSerSlave.set();
    mbusBroadcast.set();
  }

  /**
   * Copy parameter data from each panel to the config object.
   */
  public void get() {
    // Every panel except the summary copies its fields into the config object.
    mbusIpSlave.get();
    mbusSerSlave.get();
    general.get();
    network.get();
    serial.get();
    modbusIp.get();
    vsServer.get();
    vsClient.get();
    connect.get();
    serialMux.get();
    serialMaster.get();
    digital.get();
    restart.get();
    mbusInt.get();
    mbusIpSlave.get();
    mbusSerSlave.get();
    mbusBroadcast.get();
  }

  /**
   * Select the tree node with this name, which shows its card.
   */
  public void select(String name) {
    // Only rows that are currently visible are searched, so a node under a collapsed parent is not
    // found. If no row matches, the selection is unchanged; if several match, the last one wins. A
    // change of selection fires the listener, so the card switches too.
    for (int i = 0; i < tree.getRowCount(); i++) {
      if (tree.getPathForRow(i).getLastPathComponent().toString().equals(name)) {
        tree.setSelectionRow(i);
      }
    }
  }
}
