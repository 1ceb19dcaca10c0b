/*
 * Shows the attached device's diagnostic output in a read-only text area. File menu items move
 * that text to and from .txt files, and View menu items send text commands to GatewayUI.device to
 * choose the port and the detail level. The constructor builds the menus and then hands the text
 * area to device.setDiag so device output lands there; exit() detaches it and resets the device.
 * The property "diag.directory" is shared state: open and saveAs store the chosen file's absolute
 * path there, Save and Append write to that path, and hovering those items shows it in the status
 * bar.
 */
package com.velnedex.gateway.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Form containing the diagnostic output from the device.
 * 
 */
public class DiagWindow extends JFrame {

	private static final long serialVersionUID = -5751583561489873733L;
	/**
	 * Set by the constructor to the most recently built window and used as the parent of the open
	 * and save dialogs.
	 */
	private static DiagWindow frame;

	private JMenuBar menuBar;
	private JMenu mnFile;
	private JMenu mnView;
	private JMenuItem mntmSave;
	private JMenuItem mntmSaveAs;
	private JSeparator separator;
	private JMenuItem mntmClose;
	private JMenu mnPort;
	private JRadioButtonMenuItem mntmCom_0;
	private JRadioButtonMenuItem mntmCom_1;
	private JRadioButtonMenuItem mntmCom_2;
	private JRadioButtonMenuItem mntmCom_3;
	private JRadioButtonMenuItem mntmCom_4;
	private JSeparator separator_1;
	private JRadioButtonMenuItem mntmOff;
	private JMenuItem mntmNew;
	private JScrollPane scrollPane;
	private JCheckBoxMenuItem mntmWrap;
	private JTextArea textArea;
	private JMenuItem mntmOpen;
	private JMenuItem mntmAppend;
	/**
	 * Keeps the five COM items and OFF mutually exclusive; OFF starts selected to match the
	 * initial "Monitor - OFF" title.
	 */
	private final ButtonGroup grpPort = new ButtonGroup();
	/**
	 * Keeps Brief and Full mutually exclusive; Brief starts selected, matching the "brief" command
	 * that exit() sends.
	 */
	private final ButtonGroup grpDetail = new ButtonGroup();
	private JRadioButtonMenuItem mntmBrief;
	private JRadioButtonMenuItem mntmFull;
	private JSeparator separator_3;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the frame.
	 */
	public DiagWindow() {
		setResizable(false);
		// Closing from the title bar goes through exit(), so the device is reset the same way as
		// with File > Close.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				exit();
			}
		});
		StatusBar.clear();
		// Assigned before any menu action can run, so open() and saveAs() always have a parent
		// window.
		frame = this;

		// the image may come packaged inside the jar
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				this.getClass().getClassLoader().getResource("logo.gif")));

		setTitle("Monitor - OFF");
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new MigLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			{
				mnFile = new JMenu("File");
				mnFile.setToolTipText("<html>\r\nManage the transfer of diagnostic output<br>\r\n to and from files.\r\n</html>");
				menuBar.add(mnFile);
				{
					// "New" clears the contents of the text area
					mntmNew = new JMenuItem("New");
					mntmNew.setToolTipText("<html>\r\nClear all diagnostic output.\r\n</html>");
					mntmNew.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							// Only empties the text area; "diag.directory" is kept, so a later
							// Save still targets the last file.
							textArea.setText(null);
						}
					});
					mnFile.add(mntmNew);
				}
				{
					// load the text area from file
					mntmOpen = new JMenuItem("Open");
					mntmOpen.setToolTipText("<html>\r\nOpen a file containing previously saved diagnostic output.\r\n</html>");
					mntmOpen.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							open();
						}
					});
					mnFile.add(mntmOpen);
				}
				{
					// append the text area to a file
					mntmAppend = new JMenuItem("Append");
					// Status slot 0 shows the stored file path, or a not-yet-saved message when
					// the property is empty; Save and Save As repeat this listener, and
					// mouseExited clears the slot.
					mntmAppend.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseEntered(MouseEvent e) {
							if (GatewayUI.props.getString("diag.directory", "").length() > 0) {
								StatusBar.set(0, "Previous diag output save was to " + 
										GatewayUI.props.getString("diag.directory"));
							} else {
								StatusBar.set(0, "Diag output has not been saved yet");
							}
						}

						@Override
						public void mouseExited(MouseEvent e) {
							StatusBar.clear();
						}					
					});
					mntmAppend.setToolTipText("<html>\r\nAppend diagnostic output to the file currently opened<br>\r\nusing 'open' or saved to using 'save as'.\r\n</html>");
					mntmAppend.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							// Appends the whole current text each time, so appending twice without
							// clearing writes the same text twice.
							save(true);
						}
					});
					mnFile.add(mntmAppend);
				}
				{
					// save the text area to a file
					mntmSave = new JMenuItem("Save");
					mntmSave.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseEntered(MouseEvent e) {
							if (GatewayUI.props.getString("diag.directory", "").length() > 0) {
								StatusBar.set(0, "Previous diag output save was to " + 
										GatewayUI.props.getString("diag.directory"));
							} else {
								StatusBar.set(0, "Diag output has not been saved yet");
							}
						}

						@Override
						public void mouseExited(MouseEvent e) {
							StatusBar.clear();
						}					
					});
					mntmSave.setToolTipText("<html>\r\nSave diagnostic output to the file currently opened<br>\r\nusing 'open' or saved to using 'save as'.\r\n</html>");
					mntmSave.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							// Overwrites the stored file with the current text.
							save(false);
						}
					});
					mnFile.add(mntmSave);
				}
				{
					// save the text area to a file - selecting the file from
					// a dialog box
					mntmSaveAs = new JMenuItem("Save As");
					mntmSaveAs.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseEntered(MouseEvent e) {
							if (GatewayUI.props.getString("diag.directory", "").length() > 0) {
								StatusBar.set(0, "Previous diag output save was to " + 
										GatewayUI.props.getString("diag.directory"));
							} else {
								StatusBar.set(0, "Diag output has not been saved yet");
							}
						}

						@Override
						public void mouseExited(MouseEvent e) {
							StatusBar.clear();
						}					
					});
					mntmSaveAs.setToolTipText("<html>\r\nSave diagnostic output to a file.\r\n</html>");
					mntmSaveAs.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							saveAs();
						}
					});
					mnFile.add(mntmSaveAs);
				}
				{
					separator = new JSeparator();
					mnFile.add(separator);
				}
				{
					// close this form
					mntmClose = new JMenuItem("Close");
					mntmClose.setToolTipText("<html>\r\nClose the diagnostic output window.  All diagnostic output<br>\r\nfrom the attached device will cease.\r\n</html>");
					mntmClose.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
							exit();
						}
					});
					mnFile.add(mntmClose);
				}
			}
			{
				mnView = new JMenu("View");
				mnView.setToolTipText("<html>\r\nView diagnostic output from the attached device.\r\n</html>");
				menuBar.add(mnView);
				{
					mnPort = new JMenu("Port");
					mnPort.setToolTipText("<html>\r\nSelect port to monitor.\r\n</html>");
					mnView.add(mnPort);
					{
						mntmCom_0 = new JRadioButtonMenuItem("COM0");
						mntmCom_0.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								// Sends the port selection and then "on", and the title records
								// the choice; the COM1 to COM4 handlers differ only in the digit.
								GatewayUI.device.write("com 0");
								GatewayUI.device.write("on");
								setTitle("Monitor - COM0");
							}
						});
						mnPort.add(mntmCom_0);
						grpPort.add(mntmCom_0);
					}
					{
						mntmCom_1 = new JRadioButtonMenuItem("COM1");
						mntmCom_1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								GatewayUI.device.write("com 1");
								GatewayUI.device.write("on");
								setTitle("Monitor - COM1");
							}
						});
						mnPort.add(mntmCom_1);
						grpPort.add(mntmCom_1);
					}
					{
						mntmCom_2 = new JRadioButtonMenuItem("COM2");
						mntmCom_2.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								GatewayUI.device.write("com 2");
								GatewayUI.device.write("on");
								setTitle("Monitor - COM2");
							}
						});
						mnPort.add(mntmCom_2);
						grpPort.add(mntmCom_2);
					}
					{
						mntmCom_3 = new JRadioButtonMenuItem("COM3");
						mntmCom_3.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								GatewayUI.device.write("com 3");
								GatewayUI.device.write("on");
								setTitle("Monitor - COM3");
							}
						});
						mnPort.add(mntmCom_3);
						grpPort.add(mntmCom_3);
					}
					{
						mntmCom_4 = new JRadioButtonMenuItem("COM4");
						mntmCom_4.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								GatewayUI.device.write("com 4");
								GatewayUI.device.write("on");
								setTitle("Monitor - COM4");
							}
						});
						mnPort.add(mntmCom_4);
						grpPort.add(mntmCom_4);
					}
					{
						separator_1 = new JSeparator();
						mnPort.add(separator_1);
					}
					{
						mntmOff = new JRadioButtonMenuItem("OFF");
						mntmOff.setAutoscrolls(true);
						mntmOff.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent event) {
								// Sends the same "com off" and "off" pair that exit() sends, and
								// restores the initial title.
								GatewayUI.device.write("com off");
								GatewayUI.device.write("off");
								setTitle("Monitor - OFF");
							}
						});
						mntmOff.setSelected(true);
						mnPort.add(mntmOff);
						grpPort.add(mntmOff);
					}
				}
				{
					mntmWrap = new JCheckBoxMenuItem("Wrap");
					mntmWrap.setToolTipText("<html>\r\nWord wrap each line of diagnostic output.\r\n</html>");
					mntmWrap.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							// Keeps the text area's line wrap in step with the checkbox state.
							if (mntmWrap.isSelected()) {
								textArea.setLineWrap(true);
							} else {
								textArea.setLineWrap(false);
							}
						}
					});
					{
						separator_3 = new JSeparator();
						mnView.add(separator_3);
					}
					{
						mntmBrief = new JRadioButtonMenuItem("Brief");
						mntmBrief.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Only writes the command; the selected item is not read back from
								// the device, so it reflects the last click.
								GatewayUI.device.write("brief");
							}
						});
						mntmBrief.setSelected(true);
						mnView.add(mntmBrief);
						grpDetail.add(mntmBrief);
					}
					{
						mntmFull = new JRadioButtonMenuItem("Full");
						mntmFull.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								GatewayUI.device.write("full");
							}
						});
						mnView.add(mntmFull);
						grpDetail.add(mntmFull);
					}
					
					// Wrap is added after Brief and Full, so the View menu order is Port,
					// separator, Brief, Full, Wrap.
					mnView.add(mntmWrap);
				}
			}
		}
		{
			scrollPane = new JScrollPane();
			// MigLayout places the scroll pane in the first cell and lets it grow to fill the
			// panel.
			contentPanel.add(scrollPane, "cell 0 0,grow");
			// The 25 rows by 100 columns size fixes the text area's preferred size, and pack()
			// sizes the frame from it.
			textArea = new JTextArea(25, 100);
			// Text comes only from the device through setDiag or from open(); the user cannot type
			// into the area.
			textArea.setEditable(false);
			scrollPane.setViewportView(textArea);
		}

		// initialize the width of the form so that the textarea has the
		// correct number of columns

		GatewayUI.device.setDiag(textArea);
		// Runs after every component has been added so the frame fits the text area; with
		// setResizable(false) that size stays fixed.
		pack();
	}

	/**
	 * Open a file and load into the textarea
	 */
	private void open() {
		// Starts in the stored path and preselects it, so the previously used file is offered
		// again.
		JFileChooser fc = new JFileChooser(
				GatewayUI.props.getString("diag.directory", ""));
		fc.setDialogTitle("Open Diagnostic File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setSelectedFile(new File(GatewayUI.props.getString("diag.directory",
				"")));
		// Removing the all-files filter leaves only the *.txt filter in the chooser.
		fc.setAcceptAllFileFilterUsed(false);

		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.txt", "txt"));

		int rs = fc.showOpenDialog(frame);
		if (rs == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Stores the file's full absolute path under "diag.directory", not its parent folder,
			// so Save and Append later write back to this same file.
			GatewayUI.props.setProperty("diag.directory", file.getAbsolutePath());

			try (FileInputStream fin = new FileInputStream(file)) {
				// The buffer is sized from the file length, and new String uses the platform
				// default charset, the same one getBytes uses when saving.
				int n = (int) file.length();
				byte[] fileContent = new byte[n];
				fin.read(fileContent);
				textArea.setText(new String(fileContent));
			} catch (Exception e) {
				// Errors go to status slot 1; if the read throws, setText is never reached and the
				// text area keeps its previous content.
				StatusBar.set(1,
						"Exception while reading the file -- " + e.getMessage());
			}
		}
	}

	/**
	 * Save the contents of the textarea to a specified file
	 */
	private void saveAs() {
		JFileChooser fc = new JFileChooser(
				GatewayUI.props.getString("diag.directory", ""));
		fc.setDialogTitle("Save Diagnostic File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// With no stored path the chooser suggests diag.txt in its starting folder; otherwise it
		// preselects the previous file.
		if (GatewayUI.props.getString("diag.directory","").length() == 0) {
			fc.setSelectedFile(new File("diag.txt"));
		} else {
			fc.setSelectedFile(new File(GatewayUI.props.getString("diag.directory", "")));
		}
		fc.setAcceptAllFileFilterUsed(false);

		fc.addChoosableFileFilter(new FileNameExtensionFilter("*.txt", "txt"));

		int rs = fc.showSaveDialog(frame);
		if (rs == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// The path is stored before writing, so even a failed write leaves this file as the
			// target for Save and Append.
			GatewayUI.props.setProperty("diag.directory", file.getAbsolutePath());

			// Opening without the append flag truncates any existing file first.
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(textArea.getText().getBytes());
			} catch (Exception e) {
				StatusBar.set(1,
						"Exception while writing the file -- " + e.getMessage());
			}
		}
	}

	/**
	 * Save the contents of the text area to a previously specified file
	 * 
	 * @param append
	 *            set to true to append to the end of the file, rather than
	 *            create a new file (and erase the prior content of the file)
	 */
	private void save(boolean append) {
		// An empty property means no file has been opened or saved yet, so the save dialog is
		// shown instead; that path always overwrites, whatever the append argument.
		if (GatewayUI.props.getString("diag.directory", "").length() == 0) {
			saveAs();
		} else {
			File file = new File(GatewayUI.props.getString("diag.directory", ""));
			// With append true, writing starts at the end of the file; with false, the file is
			// truncated first.
			try (FileOutputStream fout = new FileOutputStream(file, append)) {
				fout.write(textArea.getText().getBytes());
			} catch (Exception e) {
				StatusBar.set(1,
						"Exception while writing the file -- " + e.getMessage());
			}
		}
	}

	/**
	 * Close the current form and restore the operation mode.
	 */
	public void exit() {
		// always dispose of the form, even if restoring the device state fails
		try {
			// Re-enables the GatewayUI menus mnDevice and mnTools.
			GatewayUI.mnDevice.setEnabled(true);
			GatewayUI.mnTools.setEnabled(true);
			// Detaches the text area, then writes port off, output off and brief detail, which
			// matches the menu selections a newly built window starts with.
			GatewayUI.device.setDiag(null);
			GatewayUI.device.write("com off");
			GatewayUI.device.write("off");
			GatewayUI.device.write("brief");
    	} finally {
       		// Runs in finally, so the window closes even if one of the device calls above throws.
       		dispose();
    	}
	}
}
