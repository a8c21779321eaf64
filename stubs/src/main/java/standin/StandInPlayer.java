// Stand-in for a player on a Minecraft server (a real Spigot or Paper server provides it).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** A player with the offline-mode UUID of its name, op or not, and the messages it received. */
public class StandInPlayer extends StandInMob implements Player {
    private final boolean op;
    private final List<String> messages = new ArrayList<>();

    public StandInPlayer(String name, boolean op, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    /** An op has every permission; anyone else has what plugin.yml declares as the default. */
    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, an op here also holds permissions whose default is false or not op.
        return op || StandInServer.get().grantsByDefault(permission);
    }

    @Override
    public void sendMessage(String message) {
        String plain = StandInServer.stripColor(message);
        messages.add(plain);
        System.out.println("-> " + name + ": " + plain);
    }

    public List<String> getMessages() {
        return messages;
    }
}
