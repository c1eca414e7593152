/*
 * Loads a BMP picture, shows it stretched into a 200x200 canvas with its width and height, and
 * saves it as C source declaring a uint32_t array that packs two RGB565 pixels into each word. The
 * Open button reads the file into the shared image field and calls update. Save as refuses to go
 * on until image is set, then asks for a file and passes it to convertTo, which reads the same
 * field.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainJFrame extends JFrame {

	private static final long serialVersionUID = 5643355201885713548L;
	private JPanel contentPane;
	private Canvas cns_input;
	/**
	 * Stays null until a file is read successfully, and is replaced only when ImageIO returns a
	 * non-null image.
	 */
	private BufferedImage image;
	private JTextField txt_width;
	private JTextField txt_heigth;

	
	private void update() {
		txt_width.setText(Integer.toString(image.getWidth()));
		txt_heigth.setText(Integer.toString(image.getHeight()));
		// Draws once through getGraphics, outside any paint method of the canvas.
		Graphics g = cns_input.getGraphics();
        // Maps the whole source rectangle onto 200x200, so the aspect ratio is not kept.
        g.drawImage(image, 0, 0, 200, 200, 0, 0, image.getWidth(), image.getHeight(), null);
	}

	private void convertTo(File file) {
		StringBuilder builder = new StringBuilder();
		builder.append("const uint32_t image565[]={\n");
		// The header words are the byte size of the whole array, h*((w+1)/2)*4+20 (for example 36
		// for a 4x2 image), then 20 (the byte size of these five words), width, height and 16.
		builder.append(String.format("0x%08x, 0x%08x, 0x%08x, 0x%08x, 0x%08x,\n", image.getHeight()*((image.getWidth()+1)/2)*4+5*4, 5*4, image.getWidth(), image.getHeight(),  16));
        // Each row turns into ((w+1)/2) words. With an odd width the modulo wraps to column 0, so
        // for width 3 the pairs are columns 0,1 and then 2,0.
        for (int i = 0; i < image.getHeight(); i++) {
        	for (int j = 0; j < image.getWidth(); j+=2) {
        		int rgb0 = image.getRGB(j, i);
        		int rgb1 = image.getRGB((j+1)%image.getWidth(), i);
        		// Masks keep the top 5, 6 and 5 bits of red, green and blue, and alpha is ignored.
        		long r0 = (rgb0 >> 16) & 0xf8, g0 = (rgb0 >> 8 ) & 0xfc, b0 = (rgb0 ) & 0xf8;
        		long r1 = (rgb1 >> 16) & 0xf8, g1 = (rgb1 >> 8 ) & 0xfc, b1 = (rgb1 ) & 0xf8;
        		r0 >>= 3; g0 >>= 2; b0 >>= 3;
        		r1 >>= 3; g1 >>= 2; b1 >>= 3;
        		// The left pixel goes in the low 16 bits and the right pixel in the high 16. For
        		// example, a pure red left pixel gives r0=0x1f, g0=0, b0=0, so the low half is
        		// 0xf800.
        		long rgb565 = (r1 << 27) | (g1 << 21) | (b1 << 16) | (r0 << 11) | (g0 << 5) | b0;
        		builder.append(String.format("0x%08x", rgb565)).append(", ");
        	}
    		builder.append("\n");
        }
		// Each row ends in ", \n", so deleting the two chars before the last newline drops the
		// final comma and space.
		builder.delete(builder.length()-3, builder.length()-1);
		builder.append("};\n");
		try {
			// Creates or truncates the file. println adds one more newline after the text.
			PrintWriter pw = new PrintWriter(file, "UTF-8");
			pw.println(builder.toString());
			pw.close();
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Save as", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void btnOpenEvent() {
		JFileChooser fcOpen = new JFileChooser();
		// Removes the first filter, which is the accept-all filter by default, so only the .bmp
		// filter is offered.
		fcOpen.removeChoosableFileFilter(fcOpen.getChoosableFileFilters()[0]);
		fcOpen.addChoosableFileFilter(new FileNameExtensionFilter("Bit Map Picture", "bmp"));
		int ret = fcOpen.showOpenDialog(null);
		if (ret == JFileChooser.APPROVE_OPTION) {
		    File file = fcOpen.getSelectedFile();
		    System.out.println(file.getPath());
		    try {
				BufferedImage read = ImageIO.read(file);
				// ImageIO.read returns null when no reader accepts the file, and then the shown
				// picture stays as it was.
				if (read != null) {
					image = read;
					update();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void btnSaveAsEvent() {
		if (image == null) {
			JOptionPane.showMessageDialog(null, "Open a picture first.");
			return;
		}
		JFileChooser fcSave = new JFileChooser();
		fcSave.removeChoosableFileFilter(fcSave.getChoosableFileFilters()[0]);
		fcSave.addChoosableFileFilter(new FileNameExtensionFilter("C file", "c"));
		int ret = fcSave.showSaveDialog(null);
		if (ret == JFileChooser.APPROVE_OPTION) {
			// The chosen name is used as typed, with no .c extension added.
			File file = fcSave.getSelectedFile();
		    System.out.println(file.getPath());
		    convertTo(file);
		}
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new MainJFrame().setVisible(true);
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MainJFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 299);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		JPanel pl_top = new JPanel();
		contentPane.add(pl_top, BorderLayout.NORTH);
		pl_top.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton btnOpen = new JButton("Open");
		btnOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOpenEvent();
			}
		});
		pl_top.add(btnOpen);
		
		JButton btnSaveAs = new JButton("Save as");
		btnSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSaveAsEvent();
			}
		});
		pl_top.add(btnSaveAs);
		
		JPanel pl_center = new JPanel();
		contentPane.add(pl_center, BorderLayout.CENTER);
		// Null layout, so the canvas and panel are placed by their absolute bounds.
		pl_center.setLayout(null);
		
		cns_input = new Canvas();
		// Matches the 200x200 destination used by update.
		cns_input.setBounds(10, 10, 200, 200);
		pl_center.add(cns_input);
		
		Panel panel = new Panel();
		panel.setBounds(216, 10, 200, 200);
		pl_center.add(panel);
		panel.setLayout(null);
		
		JLabel lblWidth = new JLabel("Width");
		lblWidth.setBounds(27, 11, 46, 14);
		panel.add(lblWidth);
		
		JLabel lblHeigth = new JLabel("Heigth");
		lblHeigth.setBounds(27, 36, 46, 14);
		panel.add(lblHeigth);
		
		txt_width = new JTextField();
		txt_width.setEditable(false);
		txt_width.setBounds(83, 8, 86, 20);
		panel.add(txt_width);
		txt_width.setColumns(10);
		
		txt_heigth = new JTextField();
		txt_heigth.setEditable(false);
		txt_heigth.setBounds(83, 33, 86, 20);
		panel.add(txt_heigth);
		txt_heigth.setColumns(10);
	}
}
