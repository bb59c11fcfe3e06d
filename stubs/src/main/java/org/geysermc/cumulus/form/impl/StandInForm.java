// Stands in for the Bedrock form library's form implementations (simple, modal and custom forms and their builders).
package org.geysermc.cumulus.form.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.FormResponse;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.response.result.FormResponseResult;
import org.geysermc.cumulus.util.FormImage;

/**
 * A built form: its title, its numbered entries (buttons, or components of a custom form), the
 * icon and the result handler. {@link #answer(String)} hands the player's answer to the handler.
 */
public final class StandInForm implements SimpleForm, ModalForm, CustomForm {
    private final String kind;
    private final String title;
    private final List<String> entries;
    private final FormImage icon;
    private final BiConsumer<Form, FormResponseResult<FormResponse>> handler;

    private StandInForm(String kind, Base<?, ?> builder) {
        this.kind = kind;
        this.title = builder.title;
        this.entries = List.copyOf(builder.entries);
        this.icon = builder.icon;
        this.handler = builder.handler;
    }

    @Override
    public String title() {
        return title;
    }

    /** The lines that show the form: the title line and one numbered line per entry. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add(title + (icon != null ? " [" + icon + ']' : "") + " (" + kind + ')');
        for (int i = 0; i < entries.size(); i++) lines.add("  " + i + ") " + entries.get(i));
        return lines;
    }

    /**
     * Answers the form: "close" closes it, a button number clicks a button of a simple or modal
     * form, anything else submits a custom form. Returns a text saying what happened, or null when
     * the answer does not fit the form (the form then stays open).
     */
    public String answer(String input) {
        Result result;
        if (input.equalsIgnoreCase("close")) {
            result = new Result(null);
        } else if (kind.equals("custom")) {
            result = new Result(new Response(-1, null));
        } else {
            int id;
            try {
                id = Integer.parseInt(input.trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (id < 0 || id >= entries.size()) return null;
            result = new Result(new Response(id, entries.get(id)));
        }
        if (handler != null) handler.accept(this, result);
        return result.toString();
    }

    @Override
    public String toString() {
        return kind + " form \"" + title + '"';
    }

    /** What the player answered: the clicked button, or a submitted custom form (id -1). */
    public record Response(int clickedButtonId, String clickedButtonText) implements SimpleFormResponse, ModalFormResponse {
        @Override
        public String toString() {
            return clickedButtonId < 0 ? "submitted" : "clicked " + clickedButtonId + " (" + clickedButtonText + ')';
        }
    }

    /** A closed form (no response) or a valid response. */
    public record Result(FormResponse response) implements FormResponseResult<FormResponse> {
        @Override
        public boolean isClosed() {
            return response == null;
        }

        @Override
        public boolean isValid() {
            return response != null;
        }

        @Override
        public String toString() {
            return response == null ? "closed" : "valid: " + response;
        }
    }

    /** The common part of the builders. */
    @SuppressWarnings("unchecked")
    abstract static class Base<B extends FormBuilder<B, F, FormResponse>, F extends Form> implements FormBuilder<B, F, FormResponse> {
        String title = "";
        final List<String> entries = new ArrayList<>();
        FormImage icon;
        BiConsumer<Form, FormResponseResult<FormResponse>> handler;

        @Override
        public B title(String title) {
            this.title = title;
            return (B) this;
        }

        @Override
        public B resultHandler(BiConsumer<F, FormResponseResult<FormResponse>> resultHandler) {
            this.handler = (BiConsumer<Form, FormResponseResult<FormResponse>>) (BiConsumer<?, ?>) resultHandler;
            return (B) this;
        }

        static String withImage(String text, FormImage image) {
            return image == null ? text : text + " [" + image + ']';
        }
    }

    /** Builds a simple form. */
    public static final class SimpleBuilder extends Base<SimpleForm.Builder, SimpleForm> implements SimpleForm.Builder {
        @Override
        public SimpleForm.Builder button(String text) {
            entries.add(text);
            return this;
        }

        @Override
        public SimpleForm.Builder button(String text, FormImage image) {
            entries.add(withImage(text, image));
            return this;
        }

        @Override
        public SimpleForm build() {
            return new StandInForm("simple", this);
        }
    }

    /** Builds a modal form; button1 is entry 0 and button2 entry 1. */
    public static final class ModalBuilder extends Base<ModalForm.Builder, ModalForm> implements ModalForm.Builder {
        private String button1 = "", button2 = "";

        @Override
        public ModalForm.Builder button1(String text) {
            button1 = text;
            return this;
        }

        @Override
        public ModalForm.Builder button2(String text) {
            button2 = text;
            return this;
        }

        @Override
        public ModalForm build() {
            entries.clear();
            entries.add(button1);
            entries.add(button2);
            return new StandInForm("modal", this);
        }
    }

    /** Builds a custom form. */
    public static final class CustomBuilder extends Base<CustomForm.Builder, CustomForm> implements CustomForm.Builder {
        @Override
        public CustomForm.Builder icon(FormImage image) {
            icon = image;
            return this;
        }

        @Override
        public CustomForm.Builder component(Component component) {
            entries.add(component.type().name().toLowerCase() + ": " + component.text());
            return this;
        }

        @Override
        public CustomForm build() {
            return new StandInForm("custom", this);
        }
    }
}
