/*
 * Carries form fields to fill in and the answers to send back. Gson fills ResponseBean from the
 * reply and maps get_form_builder_fields_info and two renamed keys through @SerializedName. Each
 * GetFormBuilderFieldsInfoBean describes one field. Unlike most models here it has setters, so a
 * screen can write value, answer, options and match state back into the same object. CustomFields
 * is a separate id, type and answer triple that is only built through its constructor and never
 * changes.
 */
package com.melvobex.Models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CustomFormFieldsResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        /**
         * The annotation maps the reply key onto this camel-case field, so renaming the Java field
         * keeps working only while the annotation keeps the key.
         */
        @SerializedName("get_form_builder_fields_info")
        private List<GetFormBuilderFieldsInfoBean> getFormBuilderFieldsInfo;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<GetFormBuilderFieldsInfoBean> getGetFormBuilderFieldsInfo() {
            return getFormBuilderFieldsInfo;
        }

        public static class GetFormBuilderFieldsInfoBean {
            private String id;
            private String type;
            private String title;
            /**
             * value and answer are separate fields, each with its own setter, and nothing here
             * copies one into the other.
             */
            private String value;
            private String answer;
            /**
             * An int flag whose setter lets a caller change it after parsing.
             */
            private int is_restricted;
            private String formatted_text_pattern;
            /**
             * Defaults to 0 unless the reply has an isPatternMatched key or setIsPatternMatched is
             * called.
             */
            private int isPatternMatched;
            private String prefill_value;
            private String field_placeholder;
            @SerializedName("field_max_limit")
            private int fieldMaxLimit;
            /**
             * Price and currency come as separate strings with no setters, and any display that
             * joins them is left to callers.
             */
            private String field_price;
            private String currency;
            private List<String> options;
            @SerializedName("is_require")
            private String isRequire;
            private String validation_msg;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getIs_restricted() {
                return is_restricted;
            }

            public void setIs_restricted(int is_restricted) {
                this.is_restricted = is_restricted;
            }

            public String getFormatted_text_pattern() {
                return formatted_text_pattern;
            }

            public void setFormatted_text_pattern(String formatted_text_pattern) {
                this.formatted_text_pattern = formatted_text_pattern;
            }

            public int getIsPatternMatched() {
                return isPatternMatched;
            }

            public void setIsPatternMatched(int isPatternMatched) {
                this.isPatternMatched = isPatternMatched;
            }

            public String getPrefill_value() {
                return prefill_value;
            }

            public void setPrefill_value(String prefill_value) {
                this.prefill_value = prefill_value;
            }

            public String getField_placeholder() {
                return field_placeholder;
            }

            public void setField_placeholder(String field_placeholder) {
                this.field_placeholder = field_placeholder;
            }

            public int getFieldMaxLimit() {
                return fieldMaxLimit;
            }

            public String getField_price() {
                return field_price;
            }

            public String getCurrency() {
                return currency;
            }

            public List<String> getOptions() {
                return options;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            public String getIsRequire() {
                return isRequire;
            }

            public String getValidation_msg() {
                return validation_msg;
            }
        }
    }

    public static class CustomFields {
        private String id;
        private String type;
        private String answer;

        /**
         * All three values are stored as given. The class has no setters, so an instance is fixed
         * once built.
         */
        public CustomFields(String id, String type, String answer) {
            this.id = id;
            this.type = type;
            this.answer = answer;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
