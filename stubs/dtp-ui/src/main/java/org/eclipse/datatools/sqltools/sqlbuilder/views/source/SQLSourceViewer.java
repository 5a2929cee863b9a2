/* Stand-in for DTP's SQL builder SQLSourceViewer: a JFace text viewer holding the builder's SQL text. */
package org.eclipse.datatools.sqltools.sqlbuilder.views.source;

import org.eclipse.datatools.sqltools.sqlbuilder.IContentChangeListener;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Every edit of the text, typed or set, marks it changed (since the last parse), in need of a
 * parse and dirty (since the last save), and notifies the content change listener.
 */
public class SQLSourceViewer extends ContentViewer {
	protected final SourceViewer sourceViewer;
	protected final SQLDomainModel domainModel;
	private SQLBuilder sqlBuilder;
	private IContentChangeListener contentChangeListener;
	private boolean textChanged;
	private boolean parseRequired;
	private boolean textDirty;

	public SQLSourceViewer(SQLDomainModel domainModel, Composite parent, boolean handleImproper) {
		this.domainModel = domainModel;
		sourceViewer = new SourceViewer(parent, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		Document document = new Document(domainModel.getSQLText());
		sourceViewer.setDocument(document);
		document.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			@Override
			public void documentChanged(DocumentEvent event) {
				textChanged = true;
				parseRequired = true;
				textDirty = true;
				if (contentChangeListener != null)
					contentChangeListener.notifyContentChange();
			}
		});
	}

	public SQLDomainModel getDomainModel() {
		return domainModel;
	}

	public void setContentChangeListener(IContentChangeListener listener) {
		contentChangeListener = listener;
	}

	/** The database context needs no set-up: the domain model resolves names against the database. */
	public void initDBContext() {
	}

	/**
	 * The builder fills the text's context menu each time it is shown.
	 */
	public void setSQLBuilder(SQLBuilder sqlBuilder) {
		this.sqlBuilder = sqlBuilder;
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(sqlBuilder);
		StyledText text = sourceViewer.getTextWidget();
		text.setMenu(menu.createContextMenu(text));
	}

	public SQLBuilder getSQLBuilder() {
		return sqlBuilder;
	}

	public String getText() {
		return sourceViewer.getDocument().get();
	}

	/**
	 * Replaces the text; like typing, this marks it changed and dirty.
	 */
	public void setText(String text) {
		if (!text.equals(getText()))
			sourceViewer.getDocument().set(text);
	}

	public boolean isTextChanged() {
		return textChanged;
	}

	public void setTextChanged(boolean textChanged) {
		this.textChanged = textChanged;
	}

	public boolean isParseRequired() {
		return parseRequired;
	}

	public void setParseRequired(boolean parseRequired) {
		this.parseRequired = parseRequired;
	}

	public boolean isTextDirty() {
		return textDirty;
	}

	public void setTextDirty(boolean textDirty) {
		this.textDirty = textDirty;
	}

	@Override
	public Control getControl() {
		return sourceViewer.getControl();
	}

	@Override
	public ISelection getSelection() {
		return sourceViewer.getSelection();
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		sourceViewer.setSelection(selection, reveal);
	}

	@Override
	public void refresh() {
		sourceViewer.refresh();
	}
}
