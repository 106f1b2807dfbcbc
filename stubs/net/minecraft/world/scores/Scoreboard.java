// Stand-in for Minecraft (net.minecraft): objectives and the scores each holder has in them.
package net.minecraft.world.scores;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    /** Holder name, then objective name, then score. */
    private final Map<String, Map<String, int[]>> scores = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /**
     * Render type, auto update and number format are ignored here; Minecraft's objective keeps
     * them.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        Objective objective = new Objective(name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        int[] score = scores.getOrDefault(holder.getScoreboardName(), Map.of()).get(objective.name());
        return score == null ? null : () -> score[0];
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        int[] score = scores.computeIfAbsent(holder.getScoreboardName(), k -> new HashMap<>())
                .computeIfAbsent(objective.name(), k -> new int[1]);
        return new ScoreAccess() {
            @Override public int get() { return score[0]; }
            @Override public void set(int value) { score[0] = value; }
        };
    }

    /** Reads the objectives and scores a previous run saved, if any (the game keeps them in the world save). */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Objectives come back as dummy integer objectives with plain-text names, whatever they
        // were; Minecraft's saved scoreboard keeps criteria, render type and formatted names.
        root.getAsJsonObject("objectives").entrySet().forEach(e -> addObjective(e.getKey(), ObjectiveCriteria.DUMMY,
                Component.literal(e.getValue().getAsString()), ObjectiveCriteria.RenderType.INTEGER, false, null));
        root.getAsJsonObject("scores").entrySet().forEach(holder -> holder.getValue().getAsJsonObject().entrySet()
                .forEach(score -> scores.computeIfAbsent(holder.getKey(), k -> new HashMap<>())
                        .put(score.getKey(), new int[] {score.getValue().getAsInt()})));
    }

    /**
     * Writes JSON of display-name strings and raw scores to a file; Minecraft stores the
     * scoreboard as NBT saved data.
     */
    public void save(Path file) throws IOException {
        JsonObject root = new JsonObject(), objectiveJson = new JsonObject(), scoreJson = new JsonObject();
        objectives.forEach((name, objective) -> objectiveJson.addProperty(name, objective.displayName().getString()));
        scores.forEach((holder, byObjective) -> {
            JsonObject holderJson = new JsonObject();
            byObjective.forEach((objective, score) -> holderJson.addProperty(objective, score[0]));
            scoreJson.add(holder, holderJson);
        });
        root.add("objectives", objectiveJson);
        root.add("scores", scoreJson);
        Files.createDirectories(file.getParent());
        Files.writeString(file, root.toString());
    }

    public Collection<ScoreHolder> getTrackedPlayers() {
        return scores.keySet().stream().map(ScoreHolder::forNameOnly).toList();
    }
}
