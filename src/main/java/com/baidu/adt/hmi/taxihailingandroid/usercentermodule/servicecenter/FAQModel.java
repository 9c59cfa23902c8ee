/*
 * Holds FAQ data read from JSON through Gson: group names come from "groups" and questions from
 * "questions", each question with its group, answer and text under "G", "A" and "Q". parse() must
 * run before getQuestions, because it builds questionMap by sorting questionList by group, and
 * questionMap stays null until then.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import com.google.gson.annotations.SerializedName;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQModel {
    
    @SerializedName("groups")
    public List<String> groupList;

    @SerializedName("questions")
    public List<QuestionModel> questionList;

    /**
     * Maps each group name to that group's questions in questionList order; only parse fills it.
     */
    public Map<String, List<QuestionModel>> questionMap;

    public static class QuestionModel {

        @SerializedName("G")
        public String group;

        @SerializedName("A")
        public String answer;

        @SerializedName("Q")
        public String question;

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }

    public List<String> getGroupList() {
        return groupList;
    }

    public List<QuestionModel> getQuestionList() {
        return questionList;
    }

    /**
     * Returns null for a group that no question names, and throws NullPointerException if parse
     * has not run yet.
     */
    public List<QuestionModel> getQuestions(String group) {
        return questionMap.get(group);
    }

    /**
     * 数据解析
     */
    public void parse() {
        questionMap = new HashMap<>();
        for (QuestionModel model : questionList) {
            List<QuestionModel> list = questionMap.get(model.group);
            // A new list is made only the first time a group is seen; later questions go onto the
            // stored list. For example, groups A, B, A give A -> [q1, q3] and B -> [q2]. A
            // question with no group is stored under the null key.
            if (CollectionUtils.isEmpty(list)) {
                list = new ArrayList<>();
            }
            list.add(model);

            questionMap.put(model.group, list);
        }

        HLog.i("解析后数据：" + questionMap);
    }

    public void setGroupList(List<String> groupList) {
        this.groupList = groupList;
    }

    public void setQuestionList(List<QuestionModel> questionList) {
        this.questionList = questionList;
    }
}
