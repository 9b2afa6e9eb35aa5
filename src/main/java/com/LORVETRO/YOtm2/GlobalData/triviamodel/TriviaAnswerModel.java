/*
 * Keeps the answer string given to the constructor, with no setter; toString quotes it, e.g.
 * TriviaAnswerModel{answer='Paris'}.
 */
package com.LORVETRO.YOtm2.GlobalData.triviamodel;

/**
 * Plain holder for one trivia answer's text.
 */
public class TriviaAnswerModel {
    private String answer;

    public TriviaAnswerModel(String answer) {
        this.answer = answer;
    }

    public String getanswer() {
        return answer;
    }

    @Override
    public String toString() {
        return "TriviaAnswerModel{" +
                "answer='" + answer + '\'' +
                '}';
    }
}
