/*
 * Handles the admin command that adds or removes chat names and reloads both YAML files,
 * dispatching on the first argument. Changes go into the plugin's in-memory chat array first, then
 * setChat writes that array to the chats file. Replies come from config templates: %s becomes a
 * usage string or chat name, %p becomes the coloured prefix, and '&' codes become section signs.
 */
package me.slack8.ProxyChat.cmd;

import java.util.List;
import java.util.regex.Matcher;

import me.slack8.ProxyChat.ProxyChat;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class ProxyChatAdmin extends Command{

    ProxyChat pl;
    private String prefix;

    public ProxyChatAdmin(final ProxyChat pl) {
        super("ProxyChatAdmin", "ProxyChat.admin", new String[]{"pca", "pcadmin", "gchatadmin", "globalchatadmin"});
        this.pl = pl;
    }

    private String color(String s) {
        return s.replaceAll("&", "§");

    }
    @Override
    public void execute(CommandSender sender, String[] args) {
        // Read on every call so a config reload takes effect; addChat and removeChat use this
        // field, so they must run after execute has set it.
        prefix = this.color(pl.getIstanceConfig().getString("prefix"));


        // With no arguments the usage list is shown, which is the same reply the default branch
        // gives for an unknown subcommand.
        if(args.length == 0) {
            sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("AviableCommands").replaceAll("%s", "/ProxyChatAdmin add <chat name>\n/ProxyChatAdmin remove <chat name>\n/ProxyChatAdmin reload").replaceAll("%p", prefix))));
        }else {
            // Matching is case-sensitive, so "Add" falls to the default branch and gets the usage
            // list.
            switch(args[0]) {
            case "add":
                if(args.length == 2) {
                    this.addChat(sender, args[1]);
                }else {
                    sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("Error-syntax").replaceAll("%p", prefix).replaceAll("%s", "/ProxyChatAdmin add <Chat Name>"))));
                }
            break;

            case "remove":
                if(args.length == 2) {
                    this.removeChat(sender, args[1]);
                }else {
                    sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("Error-syntax").replaceAll("%p", prefix).replaceAll("%s", "/ProxyChatAdmin remove <chat name>"))));
                }
            break;

            case "reload":
                if(args.length == 1) {
                    pl.reloadChat();
                    pl.reloadConfig();
                    // Read again after the reload so the success reply already uses the new
                    // prefix.
                    prefix = this.color(pl.getIstanceConfig().getString("prefix"));
                    sender.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("ReloadSuccess").replaceAll("%p", prefix))));
                }else {
                    sender.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("Error-syntax").replaceAll("%s", "/ProxyChatAdmin reload").replaceAll("%p", prefix))));
                }
            break;

            default:
                sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("AviableCommands").replaceAll("%s", "/ProxyChatAdmin add <chat name>\n/ProxyChatAdmin remove <chat name>\n/ProxyChatAdmin reload").replaceAll("%p", prefix))));
            break;
            }
        }
    }

    /**
     * Method to add a chat in file
     */
    public void addChat(CommandSender sender, String chat) {
        List<String> chats = pl.getChat();
        // Lowercased before the duplicate check and storage, so "Staff" and "staff" count as one
        // chat.
        chat = chat.toLowerCase();
        if(chats.contains(chat)) {
            sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("ChatAlreadyExist").replaceAll("%p", prefix))));
        }else {
            // Adds to the in-memory array first, because setChat writes whatever the array holds.
            pl.setArray(chat);
            pl.setChat();
            sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("ChatAdded").replaceAll("%s", Matcher.quoteReplacement(chat)).replaceAll("%p", prefix))));
        }
    }

    /**
     * Method to remove a chat in file
     */
    public void removeChat(CommandSender sender, String chat) {
        chat = chat.toLowerCase();
        // removeArray reports whether the name was present; the file is rewritten only on success,
        // after the reply is sent.
        if(pl.removeArray(chat)) {
            sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("ChatEliminated").replaceAll("%s", Matcher.quoteReplacement(chat)).replaceAll("%p", prefix))));
            pl.setChat();
        }else {
            sender.sendMessage(TextComponent.fromLegacyText(this.color(pl.getIstanceConfig().getString("ChatNotRecognized").replaceAll("%s", Matcher.quoteReplacement(chat)).replaceAll("%p", prefix))));
        }
    }

}
