/*
 * Holds one questionnaire for a list, with its question, HTML content, answer, attachments and
 * owning user id. It reports itself as the QUESTIONAIRE list type with no date range. Items sort
 * by Title.
 */
package dk.velberel.bnet.models.questionaire;

import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

public class Questionnaire implements ListItem, Serializable {
    public QuestionnaireAnswer Answer;

    private BaseAttachment[] Attachments;

    public String ContentHtml;
    public int Id;
    private int userId;
    public String Question;
    public String Title;
    public boolean UserComment;

    @Override
    public int compareTo(Object o) {
        Questionnaire q = (Questionnaire) o;
        return Title.compareTo(q.Title);
    }

    public BaseAttachment[] getAttachments() {
        return Attachments;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public type getType() {
        return type.QUESTIONAIRE;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    public int getUserId() {
        return userId;
    }

    public void setAttachments(BaseAttachment[] attachments) {
        Attachments = attachments;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
