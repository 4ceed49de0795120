/*
 * Models an event's settings as Gson reads them. It holds branding colours and logos, a list of
 * typed screen components, and options for questions and surveys. Nothing here assigns the private
 * fields, and the getters add defaults for absent data: an empty component list, fallback colour
 * ints and an image logo type. The component list is polymorphic. ComponentsAdapter picks each
 * element's Component subclass from its "type" string when reading, and writes that string back
 * when writing, so a written list can be read again. Each data class apart from the enum defines
 * equals and hashCode over its stored fields.
 */
package com.allenex.eventicious.api.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.allenex.eventicious.Color;
import com.allenex.eventicious.api.events.components.AttendeesComponent;
import com.allenex.eventicious.api.events.components.ChatComponent;
import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.api.events.components.NetworkingComponent;
import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.api.events.components.ReactNativeComponent;
import com.allenex.eventicious.api.events.components.ScheduleComponent;
import com.allenex.eventicious.api.events.components.SpeakersComponent;
import com.allenex.eventicious.api.events.components.WebViewComponent;
import com.allenex.eventicious.api.json.ColorTypeAdapter;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.utils.TextUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Top-level settings object. Any of its three sections may be null when the JSON leaves it out,
 * and only getComponents substitutes a value for null.
 */
public final class EventSettings {

    private Branding branding;

    /**
     * Sends reading and writing of this list through ComponentsAdapter, which resolves each
     * element's subclass. The field stays null when the JSON value is not an array.
     */
    @JsonAdapter(ComponentsAdapter.class)
    private List<Component> components;

    private Settings settings;

    public Branding getBranding() {
        return branding;
    }

    /**
     * Returns a read-only view, so callers cannot change the parsed list. It returns an empty list
     * rather than null when no component array was read.
     */
    public List<Component> getComponents() {
        return components != null ? Collections.unmodifiableList(components) : Collections.emptyList();
    }

    public Settings getSettings() {
        return settings;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final EventSettings that = (EventSettings) o;
        return Objects.equals(branding, that.branding) &&
               Objects.equals(components, that.components) &&
               Objects.equals(settings, that.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(branding, components, settings);
    }

    // Reads and writes components by the concrete class registered for their "type" property.
    private static final class ComponentsAdapter implements JsonDeserializer, JsonSerializer<List<Component>> {

        /**
         * Property name that carries the component kind: it is read to pick a class and added back
         * to each written component.
         */
        private static final String TYPE = "type";

        /**
         * Maps each type string to its Component subclass. serialize also scans it the other way,
         * by class, so each class should appear under one key only.
         */
        private final Map<String, Class<? extends Component>> componentsMap = new HashMap<>();

        /**
         * Registers nine kinds, and a type or class not listed here is dropped on both reading and
         * writing. NetworkingComponent is registered under "OldNetworking", so that is the string
         * read and written for it.
         */
        public ComponentsAdapter() {
            componentsMap.put("Schedule", ScheduleComponent.class);
            componentsMap.put("Speakers", SpeakersComponent.class);
            componentsMap.put("Attendees", AttendeesComponent.class);
            componentsMap.put("WebView", WebViewComponent.class);
            componentsMap.put("Profile", ProfileComponent.class);
            componentsMap.put("ReactNative", ReactNativeComponent.class);
            componentsMap.put("Chat", ChatComponent.class);
            componentsMap.put("OldNetworking", NetworkingComponent.class);
            componentsMap.put("Map", MapComponent.class);
        }

        @Override
        public Object deserialize(final JsonElement json, final java.lang.reflect.Type typeOfT,
                                  final JsonDeserializationContext context) {
            // Delegates to parseComponents, so the result is either a List of Component or null.
            return parseComponents(json, typeOfT, context);
        }

        /**
         * Builds the list in JSON order, skipping elements it cannot match or parse rather than
         * failing the whole list. For example, an array of a "Chat" object, an object typed
         * "Unknown" and the number 7 yields a one-element list holding a ChatComponent.
         */
        public List<Component> parseComponents(final JsonElement json, final java.lang.reflect.Type typeOfT,
                                               final JsonDeserializationContext context) {
            if (json.isJsonArray()) {
                final JsonArray array = json.getAsJsonArray();
                final List<Component> components = new ArrayList<>(array.size());

                for (final JsonElement el : array) {
                    if (el.isJsonObject()) {
                        final JsonObject obj = el.getAsJsonObject();
                        // A missing key gives null, and an object, array or JSON null value fails
                        // the primitive check, so the element is skipped. A number such as 5 reads
                        // as the string "5", which matches no key.
                        final JsonElement typeEl = obj.get(TYPE);

                        if (typeEl != null && typeEl.isJsonPrimitive()) {
                            final String type = typeEl.getAsJsonPrimitive().getAsString();

                            // Any string that TextUtils2.isEmpty rejects skips the element before
                            // the lookup.
                            if (!TextUtils2.isEmpty(type)) {
                                final Class<? extends Component> componentClass = componentsMap.get(type);

                                // Kinds that are not registered are skipped silently, with nothing
                                // logged.
                                if (componentClass != null) {
                                    try {
                                        // Parses the whole element, including its type property,
                                        // as the chosen subclass through the context, so Gson's
                                        // adapters and annotations for that class apply.
                                        final Component component = context.deserialize(el, componentClass);
                                        components.add(component);
                                    } catch (final JsonParseException e) {
                                        // A malformed component is logged and dropped so the rest
                                        // still load. Only JsonParseException is caught here.
                                        Logger.error("EventSettings", "Unable to parse Event Component", e);
                                    }
                                }
                            }
                        }
                    }
                }

                return components;
            }

            // A non-array value, such as an object, yields null, and getComponents then reports an
            // empty list.
            return null;
        }

        @Override
        public JsonElement serialize(final List<Component> src, final java.lang.reflect.Type typeOfSrc,
                                     final JsonSerializationContext context) {
            if (src == null) {
                return null;
            }

            final JsonArray array = new JsonArray();

            for (final Component component : src) {
                String type = null;

                // Reverse lookup by exact runtime class. A subclass of a registered class matches
                // no key, so that component is left out of the output.
                for (final Map.Entry<String, Class<? extends Component>> entry : componentsMap.entrySet()) {
                    if (Objects.equals(entry.getValue(), component.getClass())) {
                        type = entry.getKey();
                    }
                }

                // Components with no registered key are dropped without logging.
                if (type != null) {
                    // The context serializes by the component's runtime class, so subclass fields
                    // are written. The object is then tagged with the key that parseComponents
                    // needs to read it back.
                    final JsonElement componentEl = context.serialize(component);
                    final JsonObject componentObj = componentEl.getAsJsonObject();
                    // addProperty replaces any "type" member already present with the registry
                    // key.
                    componentObj.addProperty(TYPE, type);
                    array.add(componentObj);
                }
            }

            return array;
        }
    }

    /**
     * Fields shared by every component kind. ComponentsAdapter chooses and fills the concrete
     * subclass from the "type" property.
     */
    public static abstract class Component {

        private String uuid;
        private String icon;
        private String name;

        /**
         * Read from and written to the JSON key "acl" as a list of Long ids.
         */
        @SerializedName("acl")
        private List<Long> groups;

        public String getUuid() {
            return uuid;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public List<Long> getGroups() {
            // Returns the stored list unwrapped, unlike getComponents, or an empty list when the
            // JSON had no acl.
            return groups != null ? groups : Collections.emptyList();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            // Requires the same runtime class, so two different component kinds with equal shared
            // fields are not equal.
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final Component component = (Component) o;
            return Objects.equals(uuid, component.uuid) &&
                   Objects.equals(icon, component.icon) &&
                   Objects.equals(name, component.name) &&
                   Objects.equals(groups, component.groups);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid, icon, name, groups);
        }
    }

    /**
     * Question and survey options. Either part is null when the JSON leaves it out, and the
     * getters return it as is.
     */
    public static final class Settings {

        private Questions questions;
        private Surveys surveys;

        public Questions getQuestions() {
            return questions;
        }

        public Surveys getSurveys() {
            return surveys;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final Settings settings = (Settings) o;
            return Objects.equals(questions, settings.questions) && Objects.equals(surveys, settings.surveys);
        }

        @Override
        public int hashCode() {
            return Objects.hash(questions, surveys);
        }

        public static final class Questions {

            private String title;
            /**
             * Primitive flags, so they read as false when the JSON omits them.
             */
            private boolean enabled;
            private boolean premoderation;

            public String getTitle() {
                return title;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public boolean isPremoderation() {
                return premoderation;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (getClass() != o.getClass())) {
                    return false;
                }

                final Questions questions = (Questions) o;
                return (enabled == questions.enabled) && (premoderation == questions.premoderation) &&
                       Objects.equals(title, questions.title);
            }

            @Override
            public int hashCode() {
                return Objects.hash(title, enabled, premoderation);
            }
        }

        public static final class Surveys {

            private String title;

            public String getTitle() {
                return title;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (getClass() != o.getClass())) {
                    return false;
                }

                final Surveys surveys = (Surveys) o;

                return Objects.equals(title, surveys.title);
            }

            @Override
            public int hashCode() {
                return Objects.hash(title);
            }
        }
    }

    public static final class Branding {

        /**
         * Returned by getMenuColor when no menuColor was read.
         */
        public static final int DEFAULT_MENU_COLOR = 0xFFFFFFFF;

        /**
         * Returned by getAccentColor when no accentColor was read.
         */
        public static final int DEFAULT_ACCENT_COLOR = 0xFF6F58FB;

        private String title;

        /**
         * ColorTypeAdapter converts this field and menuColor between their JSON form and Color.
         */
        @JsonAdapter(ColorTypeAdapter.class)
        private Color accentColor;

        @JsonAdapter(ColorTypeAdapter.class)
        private Color menuColor;

        private String menuBackground;
        /**
         * Either logo may be null when absent, and its getter returns null without a default.
         */
        private MenuLogo topMenuLogo;
        private MenuLogo bottomMenuLogo;
        private EventiciousMenuLogo eventiciousMenuLogo;

        public String getTitle() {
            return title;
        }

        /**
         * Returns a plain int: Color.getColor() when a colour was parsed, otherwise
         * DEFAULT_ACCENT_COLOR. For example, JSON without accentColor gives the default constant.
         */
        public int getAccentColor() {
            return accentColor != null ? accentColor.getColor() : DEFAULT_ACCENT_COLOR;
        }

        public int getMenuColor() {
            return menuColor != null ? menuColor.getColor() : DEFAULT_MENU_COLOR;
        }

        public String getMenuBackground() {
            return menuBackground;
        }

        public MenuLogo getTopMenuLogo() {
            return topMenuLogo;
        }

        public MenuLogo getBottomMenuLogo() {
            return bottomMenuLogo;
        }

        /**
         * Null when the JSON has no such entry, so callers check before calling isVisible.
         */
        public EventiciousMenuLogo getEventiciousMenuLogo() {
            return eventiciousMenuLogo;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final Branding branding = (Branding) o;
            return Objects.equals(title, branding.title) &&
                   Objects.equals(accentColor, branding.accentColor) &&
                   Objects.equals(menuColor, branding.menuColor) &&
                   Objects.equals(menuBackground, branding.menuBackground) &&
                   Objects.equals(topMenuLogo, branding.topMenuLogo) &&
                   Objects.equals(bottomMenuLogo, branding.bottomMenuLogo) &&
                   Objects.equals(eventiciousMenuLogo, branding.eventiciousMenuLogo);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, accentColor, menuColor, menuBackground, topMenuLogo, bottomMenuLogo, eventiciousMenuLogo);
        }

        public static final class MenuLogo {

            private String image;
            private String url;
            private Type type;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            /**
             * An absent type reads as IMAGE. Gson's enum handling also leaves the field null for a
             * string other than "image" or "icon", so such values read as IMAGE too.
             */
            public Type getType() {
                return type != null ? type : Type.IMAGE;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (getClass() != o.getClass())) {
                    return false;
                }

                final MenuLogo menuLogo = (MenuLogo) o;
                return Objects.equals(image, menuLogo.image) && Objects.equals(url, menuLogo.url) && (type == menuLogo.type);
            }

            @Override
            public int hashCode() {
                return Objects.hash(image, url, type);
            }

            /**
             * Constants are read from and written as the lowercase strings in their annotations.
             */
            public enum Type {
                @SerializedName("image") IMAGE,
                @SerializedName("icon") ICON
            }
        }

        public static final class EventiciousMenuLogo {

            /**
             * Reads as false when the JSON omits it.
             */
            private boolean visible;

            public boolean isVisible() {
                return visible;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (getClass() != o.getClass())) {
                    return false;
                }

                final EventiciousMenuLogo menuLogo = (EventiciousMenuLogo) o;
                return visible == menuLogo.visible;
            }

            @Override
            public int hashCode() {
                return Objects.hash(visible);
            }
        }
    }
}
