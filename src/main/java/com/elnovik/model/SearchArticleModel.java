package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an article search: the query and the items found.
 */
public class SearchArticleModel extends JsonParcelable {

    public static final Creator<SearchArticleModel> CREATOR = creator(SearchArticleModel.class);

    public String query;
    public List<RelatedItems> items = new ArrayList<>();
}
