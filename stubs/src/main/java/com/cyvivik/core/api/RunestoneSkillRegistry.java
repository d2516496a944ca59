// Stand-in for the RunestoneCore plug-in, for building and trying RunestoneHub without it.
package com.cyvivik.core.api;

import com.cyvivik.core.config.CoreConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The skills listed in config.yml under "skills", as maps of id, name and max_level. */
public final class RunestoneSkillRegistry {
    public record SkillInfo(String id, String displayName, int maxLevel) {}

    private final List<SkillInfo> skills = new ArrayList<>();

    public RunestoneSkillRegistry() {
        for (Map<?, ?> skill : CoreConfig.getMapList("skills")) {
            int maxLevel = skill.get("max_level") instanceof Integer max ? max : 0;
            skills.add(new SkillInfo(String.valueOf(skill.get("id")), String.valueOf(skill.get("name")), maxLevel));
        }
    }

    public Collection<SkillInfo> getSkills() {
        return skills;
    }
}
