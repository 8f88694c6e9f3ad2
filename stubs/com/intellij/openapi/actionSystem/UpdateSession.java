// Stand-in for the host IDE's action update session: only the members this code calls. Each action gets its own
// presentation, updated with the session's event data on first request.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateSession {
  private final DataContext myDataContext;
  private final Map<AnAction, Presentation> myPresentations = new ConcurrentHashMap<>();

  UpdateSession(DataContext dataContext) {
    myDataContext = dataContext;
  }

  public Presentation presentation(AnAction action) {
    return myPresentations.computeIfAbsent(action, it -> {
      AnActionEvent event = new AnActionEvent(myDataContext);
      it.update(event);
      return event.getPresentation();
    });
  }

  public List<AnAction> children(ActionGroup group) {
    return List.of(group.getChildren(new AnActionEvent(myDataContext)));
  }
}
