/*
 * Plain data holder for one trivia question: its text, a description, an image reference, an int
 * for the right answer and its list of answer models, all read and written through getters and
 * setters.
 */
package com.LORVETRO.YOtm2.GlobalData.triviamodel;

import java.util.ArrayList;
import java.util.List;

public class TriviaQuestionModel {
    private String QText;
    private String ADescription;
    private String QImage;
    private int QRightAnswer;
    private List<TriviaAnswerModel> Answers;

    /**
     * Leaves every field at its default, so the strings and Answers stay null and QRightAnswer is
     * 0; callers must set Answers before adding to it.
     */
    public TriviaQuestionModel() {
    }

    /**
     * Unlike the no-arg constructor, this starts QImage as an empty string and Answers as an empty
     * mutable list, while ADescription stays null.
     */
    public TriviaQuestionModel(String QText) {
        this.QText = QText;
        this.QImage = "";
        Answers = new ArrayList<>();
    }

    public String getQText() {
        return QText;
    }

    public void setQText(String QText) {
        this.QText = QText;
    }

    public String getADescription() {
        return ADescription;
    }

    public void setADescription(String ADescription) {
        this.ADescription = ADescription;
    }

    public String getQImage() {
        return QImage;
    }

    public void setQImage(String QImage) {
        this.QImage = QImage;
    }

    public int getQRightAnswer() {
        return QRightAnswer;
    }

    public void setQRightAnswer(int QRightAnswer) {
        this.QRightAnswer = QRightAnswer;
    }



    /**
     * Stores the given list by reference; a null argument replaces any existing list.
     */
    public void setAnswers(List<TriviaAnswerModel> answers) {
        Answers = answers;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this question.
     */
    public List<TriviaAnswerModel> getAnswers() {
        return Answers;
    }

    @Override
    public String toString() {
        return "TriviaQuestionModel{" +
                "QText='" + QText + '\'' +
                ", ADescription='" + ADescription + '\'' +
                ", QImage='" + QImage + '\'' +
                ", QRightAnswer=" + QRightAnswer +
                ", Answers=" + Answers +
                '}';
    }
}
