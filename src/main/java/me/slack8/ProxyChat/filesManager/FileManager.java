package me.slack8.ProxyChat.filesManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import me.slack8.ProxyChat.ProxyChat;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class FileManager {
	
	ProxyChat pl;
	private Configuration config;
	private File file;
	private ConfigurationProvider provider;
	private ArrayList<String> strings;
	
	public FileManager(ProxyChat pl) {
		this.pl = pl;
		strings = new ArrayList<String>();
	}
	
	public void setFile(String name) {
		file = new File(pl.getDataFolder(), name);
	}
	
	public File getFile() {
		return this.file;
	}
	
	public Configuration getConfig() {
		return this.config;
	}
	
	public ConfigurationProvider getProvider() {
		return this.provider;
	}

	public void addArray(String...s) {
		for(String array : s) {
			strings.add(array);
		}
	}
	
	/**
	 * 	@return true if the string have been removed. False if the string was not in the list.
	 * */
	public boolean removeArray(String s) {
		// Checked before removal; remove() drops only the first occurrence of a duplicate.
		boolean b = strings.contains(s);
		if(strings.contains(s)) {
			strings.remove(s);
		}
		return b;
	}
	
	/**
	 *  Writes the collected strings under the key nameList and saves the file.
	 *  @param nameList the key to write the list to
	 */
	public void setList(String nameList) {
		config.set(nameList, strings);
		save();
	}
	
	public List<String> getArray() {
		// Returns the live list, so caller edits change what setList() writes.
		return this.strings;
	}

	/**
	 *  @warning It adds this array to the existing one. You may want to use ArrayList#clear() and then do setArray().
	 *  @param init an existing ArrayList
	 */
	public void setArray(List<String> init) {
		for(String s : init) {
			strings.add(s);
		}
	}
	
	public void setElement(String s, Object o) {
		config.set(s, o);
		save();
	}

	public void checkFolder() {
		if(!pl.getDataFolder().exists()) {
			pl.getDataFolder().mkdirs();
		}
	}
	
	/**
	 * 	@return true if the file exists. False if not.
	 */
	public boolean checkFile() {
		// Read before creating, so the first call on a new file returns false even though the file
		// then exists.
		boolean f = file.exists();
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return f;
	}

	public boolean fileExist() {
		return this.file.exists();
	}
	
	public void load() {
		// The provider and config exist only after this runs, so load() must come before save(),
		// the getters and the set methods.
		provider = ConfigurationProvider.getProvider(YamlConfiguration.class);
		try {
			config = provider.load(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public void save() {
		try {
			provider.save(config, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Saves before loading so unsaved in-memory changes are written to disk and not lost on
	 * reload.
	 */
	public void reload() {
		save();
		load();
	}

	public String getString(String s) {
		return config.getString(s);
	}
	
	public int getInt(String s) {
		return config.getInt(s);
	}
	
	public double getDouble(String s) {
		return config.getDouble(s);
	}

	public boolean getBoolean(String s) {
		return config.getBoolean(s);
	}
	
	public List<String> getList(String s) {
		List<String> list = new ArrayList<>();
		for(String la : config.getStringList(s)) {
			list.add(la);
		}
		return list;
	}

	public void setDefaultElement(String s, Object o) {
		// Sets the value in memory only; call save() to write it.
		if(!config.contains(s)) {
			config.set(s, o);
		}
	}
	
}
