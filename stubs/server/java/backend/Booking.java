// Replacement backend (see Backend): what the booking form offers — priorities, vehicles,
// counties and the company's own form fields.
package backend;

import com.google.gson.JsonObject;

class Booking {
    private final Backend b;

    Booking(Backend b) {
        this.b = b;
        b.register("job_selections", this::selections);
        b.register("get_form_builder_fields", this::formFields);
    }

    private JsonObject selections(Backend.Call call) {
        JsonObject r = Backend.ok("Job selections.");
        r.add("jobselection_info", b.company().getAsJsonObject("job_selections").deepCopy());
        return r;
    }

    private JsonObject formFields(Backend.Call call) {
        JsonObject r = Backend.ok("Form fields.");
        r.add("get_form_builder_fields_info", b.company().getAsJsonArray("form_fields").deepCopy());
        return r;
    }
}
