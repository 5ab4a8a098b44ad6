package me.slack8.ProxyChat;

import java.util.List;

import me.slack8.ProxyChat.cmd.ChatCommand;
import me.slack8.ProxyChat.cmd.ProxyChatAdmin;
import me.slack8.ProxyChat.filesManager.FileManager;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class ProxyChat extends Plugin {

	private FileManager config;
	private FileManager chats;
	public static ProxyChat pl;

	/**
	 * Two separate FileManager instances; neither has a file name until onEnable calls setFile.
	 */
	public ProxyChat() {
		super();
		this.chats = new FileManager(this);
		this.config = new FileManager(this);
	}

	/**
	 * Method to get the file manager of the config.
	 */
	public FileManager getIstanceConfig() {
	    return this.config;
	}

	@Override
	public void onEnable() {

	    /*
	     * Set the files.
	     */
        this.setupChat();
	    this.setupConf();

	    /*
	     * Register the command.
	     */
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new ChatCommand(this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new ProxyChatAdmin(this));
		System.out.println("[ProxyChat] enabled. Contact me if you have any problem.");
	}

	@Override
	public void onDisable() {
	    System.out.println("[ProxyChat] disabled.");
	}

	/**
	 * Writes the default messages only when checkFile returns false; otherwise the values already
	 * in the file are kept. "%p" in each message is later replaced by the prefix, and "%s" by a
	 * command usage or chat name.
	 */
	private void setupConf() {
	    boolean check;
	    this.config.setFile("config.yml");
	    this.config.checkFolder();
	    check = this.config.checkFile();
	    this.config.load();
	    if(!check) {
	        /*
	         * Set string in config file.
	         */
	        this.config.setElement("prefix", "&9[&eProxyChat&9] &7&l> &r");
	        this.config.setElement("format", "&0[&c%chatname&0] &b%player &7&l> &e%msg");
	        this.config.setElement("OnlyPlayerCommand", "%p&cYou must be a player to execute this command");
	        this.config.setElement("Error-syntax", "%p&3Syntax error. Usage: &c%s");
	        this.config.setElement("NoPermissions", "%p&cYou don't have permissions to do that");
	        this.config.setElement("ChatNotExist", "%p&cThis chat is not recognized");
	        this.config.setElement("AviableCommands", "%p&3Invalid syntax. Avaiable commands: \n&c%s");
	        this.config.setElement("ReloadSuccess", "%p&aYou have been reload chat and config files");
	        this.config.setElement("ChatAlreadyExist", "%p&bThis chat type already exist");
	        this.config.setElement("ChatAdded", "%p&6Chat &c%s &6has been added");
	        this.config.setElement("ChatEliminated", "%p&6You have been eliminated chat &c%s");
	        this.config.setElement("ChatNotRecognized", "%p&6Chat &c%s &6is not recognized");
	    }
	}

	private void setupChat() {
	    boolean check;
	    this.chats.setFile("chats.yml");
	    this.chats.checkFolder(); //Check the folder.
	    check = this.chats.checkFile(); //Check the file.
	    this.chats.load();  //Get the file.
	    // Seeds the in-memory chat array from the loaded file before any defaults are added, so
	    // setArray and removeArray work on what is on disk.
	    this.chats.setArray(this.chats.getList("chats")); //Add chats.
	    // The defaults "admin" and "founder" are added and written only when checkFile returns
	    // false.
	    if(!check) {
	        this.chats.addArray("admin", "founder"); //Set 2 default chat type to file (admin and founder).
	        this.chats.setList("chats"); //Set the file.
	    }
	}

	/**
	 * Method to get a list of chat.
	 */
	public List<String> getChat(){
	    // getList builds a new list on each call, so callers can change it without touching the stored
	    // chats.
	    return this.chats.getList("chats");
	}

	/**
	 * Method to get a string of config.
	 */
	public String getConfigString(String key) {
	    return this.config.getString(key);
	}

	/**
	 * Method to write the chat list to the file of chat.
	 */
	public void setChat() {
        // Writes the in-memory array under "chats". Call it after setArray or removeArray, or the
        // change is not saved.
        this.chats.setList("chats");
    }

	/**
	 * Method to add to the array (you can pass multiple chat).
	 */
    public void setArray(final String... chatNames) {
        this.chats.addArray(chatNames);
    }

    /**
     * Method to remove an element in array.
     */
    public boolean removeArray(final String s) {
        return this.chats.removeArray(s);
    }

    /**
     * Method to reload the file of chat for changes.
     */
    public void reloadChat() {
        this.chats.load();
        // Seeds the in-memory array again, so add and remove work on what is now on disk.
        this.chats.getArray().clear();
        this.chats.setArray(this.chats.getList("chats"));
    }

    /**
     * Method to reload the file of config for changes.
     */
    public void reloadConfig() {
        this.config.load();
    }
}
