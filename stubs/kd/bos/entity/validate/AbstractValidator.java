/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.entity.ExtendedDataEntity;

/**
 * A validator the host runs on an operation: the host hands it the bills and a ValidateContext, calls
 * initialize() and validate(), then reads the messages it kept.
 */
public abstract class AbstractValidator {
    private static final AtomicInteger IDS = new AtomicInteger();

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    protected ErrorLevel errorLevel = ErrorLevel.Error;
    protected ValidateContext validateContext;
    private final Set<String> preparePropertys = new HashSet<>();
    private final String validatorId = "validator" + IDS.incrementAndGet();
    private final List<Message> messages = new ArrayList<>();

    /** A message with its level, as the host shows it. */
    public static class Message {
        public final ExtendedDataEntity dataEntity;
        public final String title;
        public final String content;
        public final ErrorLevel level;

        Message(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel level) {
            this.dataEntity = dataEntity;
            this.title = title;
            this.content = content;
            this.level = level;
        }

        @Override
        public String toString() {
            return "[" + level + "] " + (title == null ? "" : title + ": ") + content;
        }
    }

    public abstract void validate();

    public void initialize() {
    }

    public Set<String> preparePropertys() {
        return preparePropertys;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public ErrorLevel getErrorLevl() {
        return errorLevel;
    }

    /** The stand-in's host runs validators in the order they were added, so priority and seq change nothing. */
    public void setValidatePriority(ValidatePriority validatePriority) {
    }

    public void setSeq(int seq) {
    }

    public String getValidatorId() {
        return validatorId;
    }

    /** Marks a field on the form; the stand-in has no form to mark. */
    public void addPromptInfo(FieldPos fieldPos) {
    }

    public List<Message> getMessages() {
        return messages;
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String content) {
        addMessage(dataEntity, null, content, errorLevel);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel level) {
        addMessage(dataEntity, null, content, level);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel level) {
        messages.add(new Message(dataEntity, title, content, level));
    }

    /** The pattern is the message's format, filled with its content. */
    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel level, String pattern) {
        addMessage(dataEntity, null, content, level, pattern);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel level,
            String pattern) {
        addMessage(dataEntity, title, String.format(pattern, content), level);
    }
}
