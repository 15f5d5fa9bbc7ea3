/*
 * Desktop window that runs git commands from buttons and shows their output. Each git button reads
 * the JVM working directory (user.dir), starts git there, reads git's standard output to the end
 * as UTF-8 and replaces the log area's text with it; an IOException puts its message there
 * instead. Commit and Clone first require their text field to be non-empty and clear it after a
 * run. The listeners are registered before the text fields are assigned, but they only read the
 * fields when clicked, which happens after the constructor has finished.
 */
package screen;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.IOUtils;

/**
 * Swing window whose buttons run git in the JVM's working directory (user.dir) and show each
 * command's standard output in txtLog, or why git could not be started.
 */
public class main extends JFrame {

	/**
	 * Root panel; it uses absolute positioning, so every child gets its own setBounds call.
	 */
	private JPanel contentPane;
	/**
	 * Commit message input, read by Commit and emptied by Commit and Clear.
	 */
	private JTextField txtMsg;
	/**
	 * Shared output area, overwritten by every git button and emptied by Clear.
	 */
	private JTextArea txtLog;
	/**
	 * Repository address input, read and then emptied only by Clone.
	 */
	private JTextField txtUrl;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the Swing event dispatch thread, which is where Swing
		// components are meant to be created.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					main frame = new main();
					frame.setVisible(true);
				} catch (Exception e) {
					// If the constructor throws, the trace is printed and no window appears.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public main() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(200, 200, 505, 493);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, any component left without bounds has zero size and does not show.
		contentPane.setLayout(null);
		
		JButton btnStatus = new JButton("Status");
		btnStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String path = System.getProperty("user.dir");
					Process exec;
					// A path starting with "/" (for example "/home/u/repo") runs git directly with
					// that directory as its working directory. Any other path (for example
					// "C:\repo") goes through cmd /C, which changes into the path and then runs
					// git after the "&".
					if(path.startsWith("/"))
						exec = Runtime.getRuntime().exec(new String[] {"git", "status"}, null, new File(path));
					else
						exec = Runtime.getRuntime().exec("cmd /C cd " + path + " & git status");
					InputStream in = exec.getInputStream(); 
					// toString blocks until git closes its standard output, so the area receives
					// the whole output at once.
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnStatus.setBounds(30, 45, 100, 25);
		contentPane.add(btnStatus);
		
		JButton btnLog = new JButton("Log");
		btnLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String path = System.getProperty("user.dir");
					Process exec;
					if(path.startsWith("/"))
						exec = Runtime.getRuntime().exec(new String[] {"git", "log", "--pretty=format:%ad | %C(yellow)%h%Creset | %Cgreen%s%Creset %Cred%d%Creset", "--date=short"}, null, new File(path));
					else
						exec = Runtime.getRuntime().exec("cmd /C cd " + path + " & git log --pretty=format:\"%ad | %C(yellow)%h%Creset | %Cgreen%s%Creset %Cred%d%Creset\" --date=short");
					// In the cmd branch, the double quotes around the format keep its spaces and
					// "|" characters from being read by cmd.
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnLog.setBounds(140, 45, 100, 25);
		contentPane.add(btnLog);
		
		JButton btnPull = new JButton("Pull");
		btnPull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String path = System.getProperty("user.dir");
					Process exec;
					if(path.startsWith("/"))
						exec = Runtime.getRuntime().exec(new String[] {"git", "pull"}, null, new File(path));
					else
						exec = Runtime.getRuntime().exec("cmd /C cd " + path + " & git pull");
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnPull.setBounds(250, 45, 100, 25);
		contentPane.add(btnPull);
		
		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The URL field is left as it is.
				txtLog.setText("");
				txtMsg.setText("");
			}
		});
		btnClear.setBounds(360, 45, 100, 25);
		contentPane.add(btnClear);
		
		JButton btnAdd = new JButton("Add");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String path = System.getProperty("user.dir");
					Process exec;
					if(path.startsWith("/"))
						exec = Runtime.getRuntime().exec(new String[] {"git", "add", "."}, null, new File(path));
					else
						exec = Runtime.getRuntime().exec("cmd /C cd " + path + " & git add .");
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnAdd.setBounds(30, 85, 100, 25);
		contentPane.add(btnAdd);
		
		JButton btnCommit = new JButton("Commit");
		btnCommit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String msg = txtMsg.getText();
					// Only an exactly empty string is rejected, so a message of just spaces still
					// reaches git.
					if(msg.equals("")){
						JOptionPane.showMessageDialog(null, "Preencha a mensagem.");
						// After the warning, focus returns to the message field so the user can
						// type at once.
						txtMsg.grabFocus();
						return;
					}
					// Unlike the other git buttons, this one does not branch on the path form;
					// user.dir is passed as the process working directory on every system.
					String path = System.getProperty("user.dir");
					Process exec;
					// run git directly so the message never reaches the command shell
					exec = Runtime.getRuntime().exec(new String[] {"git", "commit", "-m", msg}, null, new File(path));
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
					// Reached only when reading the output raised no IOException, so a failed
					// start keeps the message for another try.
					txtMsg.setText("");
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnCommit.setBounds(140, 85, 100, 25);
		contentPane.add(btnCommit);
		
		JButton btnPush = new JButton("Push");
		btnPush.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String path = System.getProperty("user.dir");
					Process exec;
					if(path.startsWith("/"))
						exec = Runtime.getRuntime().exec(new String[] {"git", "push"}, null, new File(path));
					else
						exec = Runtime.getRuntime().exec("cmd /C cd " + path + " & git push");
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnPush.setBounds(250, 85, 100, 25);
		contentPane.add(btnPush);
		
		JButton btnClone = new JButton("Clone");
		btnClone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					String url = txtUrl.getText();
					if(url.equals("")){
						JOptionPane.showMessageDialog(null, "Preencha o endereco.");
						txtUrl.grabFocus();
						return;
					}
					// The "--" ends git's options, so a URL that starts with "-" is still taken as
					// the repository, and git clones into a new folder under user.dir.
					String path = System.getProperty("user.dir");
					Process exec;
					// run git directly so the URL never reaches the command shell
					exec = Runtime.getRuntime().exec(new String[] {"git", "clone", "--", url}, null, new File(path));
					InputStream in = exec.getInputStream(); 
					String content = IOUtils.toString(in, StandardCharsets.UTF_8);
					txtLog.setText(content);
					// Emptied only when the clone's output has been read without an IOException.
					txtUrl.setText("");
				}catch(IOException e1){
					e1.printStackTrace();
					txtLog.setText(e1.getMessage());
				}
			}
		});
		btnClone.setBounds(360, 85, 100, 25);
		contentPane.add(btnClone);
		
		JLabel lblMsg = new JLabel("Mensgem:");
		lblMsg.setBounds(10, 15, 70, 15);
		contentPane.add(lblMsg);
		
		txtMsg = new JTextField();
		txtMsg.setBounds(85, 11, 395, 20);
		contentPane.add(txtMsg);
		txtMsg.setColumns(10);
		
		// Each git button replaces the whole text, so only the last command's output is shown.
		txtLog = new JTextArea();
		txtLog.setBounds(20, 120, 450, 245);
		contentPane.add(txtLog);
		
		JLabel lblClone = new JLabel("URL:");
		lblClone.setBounds(10, 400, 70, 15);
		contentPane.add(lblClone);
		
		// Its field sits below the log area, apart from the message field at the top.
		txtUrl = new JTextField();
		txtUrl.setColumns(10);
		txtUrl.setBounds(85, 396, 395, 20);
		contentPane.add(txtUrl);
		
	}
}
