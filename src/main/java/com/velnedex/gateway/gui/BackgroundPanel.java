package com.velnedex.gateway.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Picture panel of the start page; paints the splash image scaled to the panel.
 */
public class BackgroundPanel extends JPanel {
	private static final long serialVersionUID = -2120813425385632811L;
	private Image image;

	public BackgroundPanel() {
		image = new ImageIcon(getClass().getClassLoader().getResource("splash.png")).getImage();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
