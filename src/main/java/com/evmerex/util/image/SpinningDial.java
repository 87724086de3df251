/*
 * Paints a ring of twelve spokes whose darkness fades with distance behind a leading spoke picked
 * from the clock, so the lead moves on one spoke every 80 ms. Each paintIcon call starts a
 * one-shot Swing timer that repaints the component, and that repaint calls paintIcon again. The
 * dial therefore keeps turning only while the component keeps painting the icon.
 */
package com.evmerex.util.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.Timer;

/**
 * A busy icon: a dial of spokes whose brightest spoke moves on while the icon is painted.
 */
public class SpinningDial implements Icon {
    private static final int SPOKES = 12;
    private static final int STEP_MILLIS = 80;

    private final int width;
    private final int height;

    public SpinningDial(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void paintIcon(final Component c, Graphics g, int x, int y) {
        // Works on a copy so the translation, stroke and hints don't leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.translate(x + width / 2.0, y + height / 2.0);
        double radius = Math.min(width, height) / 2.0;
        g2.setStroke(new BasicStroke((float) Math.max(1, radius / 4), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Example: at 1000 ms the step count is 1000 / 80 = 12, and 12 % 12 = 0, so spoke 0 leads.
        int head = (int) (System.currentTimeMillis() / STEP_MILLIS % SPOKES);
        for (int i = 0; i < SPOKES; i++) {
            int age = (head - i + SPOKES) % SPOKES;
            // Alpha falls from 255 for the lead (age 0) to 72 for age 11, since 11 * 200 / 12 is
            // 183.
            g2.setColor(new Color(0, 0, 0, 255 - age * 200 / SPOKES));
            double angle = 2 * Math.PI * i / SPOKES;
            // Each spoke runs from half the radius out to one pixel short of the radius.
            g2.drawLine((int) Math.round(Math.cos(angle) * radius / 2), (int) Math.round(Math.sin(angle) * radius / 2),
                    (int) Math.round(Math.cos(angle) * (radius - 1)), (int) Math.round(Math.sin(angle) * (radius - 1)));
        }
        g2.dispose();

        // Painting again after a step turns the dial for as long as the component shows the icon.
        Timer timer = new Timer(STEP_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                c.repaint();
            }
        });
        // One-shot, so each paint schedules exactly one further repaint.
        timer.setRepeats(false);
        timer.start();
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
