// Stand-in for a boss bar of a Minecraft server (a real Spigot or Paper server provides it).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    private final String title;
    private final BarColor color;
    private final List<Player> players = new ArrayList<>();
    private double progress = 1.0;
    private boolean visible = true;

    public StandInBossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    public BarColor getColor() {
        return color;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Adding or removing a viewer here only prints a line to standard output, with nothing sent to
     * any client.
     */
    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            System.out.println("Boss bar '" + StandInServer.stripColor(title) + "' shown to " + player.getName());
        }
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player)) {
            System.out.println("Boss bar '" + StandInServer.stripColor(title) + "' taken from " + player.getName());
        }
    }

    @Override
    public void removeAll() {
        new ArrayList<>(players).forEach(this::removePlayer);
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    /**
     * The flag is only stored and read by toString; a real server's boss bar sends the change to
     * its viewers.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return String.format("'%s' %s %.2f %s viewers: %s", StandInServer.stripColor(title), color, progress,
                visible ? "visible" : "hidden", players.stream().map(Player::getName).collect(Collectors.joining(", ")));
    }
}
