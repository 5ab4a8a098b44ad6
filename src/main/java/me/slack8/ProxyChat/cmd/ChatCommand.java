package me.slack8.ProxyChat.cmd;

import java.util.List;
import java.util.regex.Matcher;

import me.slack8.ProxyChat.ProxyChat;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ChatCommand extends Command {

    ProxyChat pl;
    private String prefix;

    /**
     * The constructor of ChatCommand.
     */
    public ChatCommand(final ProxyChat pl) {
        // Needs the "ProxyChat.use" permission. Each chat also checks its own node further down.
        super("ProxyChat", "ProxyChat.use", new String[] { "globalchat", "gchat", "pc", "pchat" });
        this.pl = pl;
    }

    private String color(String s) {
        // A literal '&' becomes '§', the legacy colour code marker.
        return s.replaceAll("&", "§");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The prefix is read on each call, so a config reload changes it.
        prefix = this.color(pl.getIstanceConfig().getString("prefix"));
        // The chat list is read on each call, so names added or removed are used right away.
        List<String> chats = this.pl.getChat();
        if(!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("OnlyPlayerCommand").replaceAll("%p", prefix))));
            return;
        }else {
            ProxiedPlayer p = (ProxiedPlayer)sender;
            // Needs a chat name plus at least one word of message.
            if(args.length == 0 || args.length == 1) {
                p.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("Error-syntax").replaceAll("%s", "/gchat <chat type> <message>").replaceAll("%p", prefix))));
            }else {
                boolean found = false;
                for(String chat : chats) {
                    // Chat names match regardless of case. The permission node uses the stored
                    // spelling, for example "proxychat.chat.admin".
                    if(args[0].equalsIgnoreCase(chat)){
                        // Set before the permission check, so a sender without permission gets
                        // NoPermissions rather than ChatNotExist.
                        found = true;
                        if(p.hasPermission("proxychat.chat."+chat)) {
                            for(ProxiedPlayer tutti : ProxyServer.getInstance().getPlayers()) {
                                // Only players holding the chat's node receive the message. The
                                // sender holds it, so they always get their own message too.
                                if(tutti.hasPermission("proxychat.chat."+chat)) {
                                    String msg = "";
                                    for(int i = 1; i < args.length; i++) {
                                        // Words are joined with a trailing space. Arguments
                                        // {"admin","hi","all"} give "hi all ".
                                        msg += args[i] + " ";
                                    }
                                    // quoteReplacement stops '$' and '\' in the chat name and message from
                                    // being read as group references. The '&' step runs after %msg is
                                    // inserted, so '&' typed by the player is also turned into
                                    // '§'.
                                    String format = this.pl.getConfigString("format").replaceAll("%chatname", Matcher.quoteReplacement(chat)).replaceAll("%player", p.getName()).replaceAll("%msg", Matcher.quoteReplacement(msg)).replaceAll("&", "§");
                                    tutti.sendMessage(TextComponent.fromLegacyText(format));
                                }
                            }
                        }else {
                            p.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("NoPermissions").replaceAll("%p", prefix))));
                        }
                    }
                }
                if(!found) {
                    p.sendMessage(TextComponent.fromLegacyText(this.color(this.pl.getIstanceConfig().getString("ChatNotExist").replaceAll("%p", prefix))));
                }
            }
        }

    }

}
