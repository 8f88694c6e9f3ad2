// Stand-in for the host IDE's word search: only the members this code calls. There is no word index here, so a
// search finds no occurrences.
package com.intellij.model.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

public final class SearchService {
  private static final SearchService INSTANCE = new SearchService();

  public static SearchService getInstance() {
    return INSTANCE;
  }

  public SearchWordQueryBuilder searchWord(Project project, String word) {
    return new SearchWordQueryBuilder();
  }

  public static final class SearchWordQueryBuilder {
    public SearchWordQueryBuilder inContexts(SearchContext context) {
      return this;
    }

    public SearchWordQueryBuilder inScope(GlobalSearchScope scope) {
      return this;
    }

    public SearchWordQueryBuilder caseSensitive(boolean caseSensitive) {
      return this;
    }

    public Query buildLeafOccurrenceQuery() {
      return new Query();
    }
  }

  public static final class Query {
    public boolean forEach(Processor<? super TextOccurrence> processor) {
      return true;
    }
  }
}
