/*
 * Loads a product definition from an XML file into an ETLDevProduct, using a SAX parse. run sets
 * up a Xerces parser with SAXHandler as its content, DTD and error handler. For product and source
 * tags, startElement copies the attributes straight onto the product. For dataTable and dataColumn
 * tags it builds TargetTable and TargetColumn objects and keeps them in the reader's targetTable
 * and targetColumn fields. endElement then adds the finished column to the current table and the
 * finished table to the product, so columns must come after their table, normally nested inside
 * it.
 */
package com.syrerio.twh.ksz.dev;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.cdw.DataType;
import com.syrerio.twh.ksz.TargetColumn;
import com.syrerio.twh.ksz.TargetTable;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the product being filled and the table and column now under construction. SAXHandler reads
 * and writes these fields directly through its productReader reference, so they form the state
 * shared across callbacks.
 */
public class ETLDevProductReader {

   private static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\nExample Data Warehouse, v 2.1.0\n(C) Copyright Example Corp. 2002-2005.  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

   /**
    * Trace unit for this class; startElement opens its trace entry through it.
    */
   static Unit unit = new Unit("ETLDevProductReader",
                       KSZDevPackages.BASE, "Revision: 1.0");

   /**
    * Receives every parsed product and source attribute and every finished table; set once by the
    * constructor.
    */
   private ETLDevProduct etlDevProduct = null;

   /**
    * Table most recently started by a dataTable tag. It is not cleared at the dataTable end tag,
    * so a later dataColumn outside any table still finds the last one.
    */
   TargetTable targetTable = null;
   /**
    * Column most recently started by a dataColumn tag; endElement adds it to targetTable.
    */
   TargetColumn targetColumn = null;

   public ETLDevProductReader(ETLDevProduct p_etlDevProduct) {
      etlDevProduct = p_etlDevProduct;
   }

   /**
    * Any exception, including a fatal parse error rethrown by the handler or a bad number in an
    * attribute, prints its stack trace and is rethrown to the caller as a RuntimeException.
    */
   public void run(String xmlFileLocation) {

      try {

          // The handler gets this reader so that its callbacks can reach etlDevProduct,
          // targetTable and targetColumn.
          SAXHandler handler = new SAXHandler(this);

          XMLReader parser = new SAXParser();
          // Do not resolve external entities
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          // One handler object serves the content, DTD and error callbacks; of these, only the
          // element callbacks and fatalError do any work.
          parser.setContentHandler(handler);
          parser.setDTDHandler(handler);
          parser.setErrorHandler(handler);

          // The location is passed as a SAX system identifier, so it is resolved as a URI. When
          // this returns, every table in the document has been added to the product.
          parser.parse(xmlFileLocation);

      }
      catch (Exception e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      }

   }

   /**
    * Turns SAX events into product, table and column objects. The attributes of each start tag are
    * gathered first and applied after the attribute loop, and each end tag then attaches the
    * object that was built at its start tag.
    */
   public static class SAXHandler extends DefaultHandler
          implements ContentHandler, DTDHandler, ErrorHandler, DeclHandler, LexicalHandler {

       private final ETLDevProductReader productReader;

       protected SAXParser fSAXParser;
       /**
        * Nesting depth in steps of offset, with startDocument setting it to zero. A root element
        * sees 0 at both its start and end tag, and its children see 4.
        */
       protected int fIndent;

       protected int offset;

      public SAXHandler(ETLDevProductReader etlDevProductReader) {
         productReader = etlDevProductReader;
         // Depth added per nesting level.
         offset = 4;
      }

       public void setDocumentLocator(Locator locator) { }

       /**
        * Resets the depth, so a handler that is reused for a second document starts again at zero.
        */
       public void startDocument() throws SAXException { fIndent = 0; }

       public void processingInstruction(String target, String data) throws SAXException {
       }

       public void startPrefixMapping(String prefix, String uri) throws SAXException {
       }

       public void startElement(String uri, String loc, String raw, Attributes a)
              throws SAXException {

           int i = 0;

           String eName = loc;
           String attrName = null;
           String attrValue = null;

           // Defaults for attributes a tag leaves out: empty codes and names, a null data type,
           // zero length, precision and scale, and -1 for key.
           String tableCode    = "";
           String tableName    = "";
           String columnCode   = "";
           String columnName   = "";
           String columnAggBehavior = "";
           DataType dataType   = null;
           int    dataLength    = 0;
           int    dataPrecision = 0;
           int    dataScale     = 0;
           int    capturedColumnPosition = -1;

         Function function =
              unit.entry(entryOf.Public,
                         "startElement(String, String, String, Attributes)");

         boolean isDetailOn = false;
         boolean isErrorOn = false;

         if (function.isTracing(classOf.Detail)) {
            isDetailOn = true;
         }

         if (function.isTracing(classOf.Error)) {
            isErrorOn = true;
         }

           printIndent();

           // Attributes are matched by local name. Attributes not listed below are ignored, and so
           // is any element other than product, source, dataTable or dataColumn.
           for (i = 0; i < a.getLength(); i++) {

               attrName = a.getLocalName(i);
               attrValue = a.getValue(i);

               if (eName.equals("product")) {

                  if (attrName.equals("code")) {
                     productReader.etlDevProduct.setProductCode(attrValue);
                  }
                  else if (attrName.equals("name")) {
                     productReader.etlDevProduct.setProductName(attrValue);
                  }
                  else if (attrName.equals("majorVersion")) {
                     // Integer.parseInt throws NumberFormatException on non-numeric text. The
                     // exception leaves the parse, and run then passes it to its caller.
                     productReader.etlDevProduct.setMajorVersion(Integer.parseInt(attrValue));
                  }
                  else if (attrName.equals("minorVersion")) {
                     productReader.etlDevProduct.setMinorVersion(Integer.parseInt(attrValue));
                  }
                  else if (attrName.equals("maintenanceVersion")) {
                     productReader.etlDevProduct.setMaintenanceVersion(Integer.parseInt(attrValue));
                  }
                  else if (attrName.equals("fixVersion")) {
                     productReader.etlDevProduct.setFixVersion(Integer.parseInt(attrValue));
                  }
                  else if (attrName.equals("affinity")) {
                     productReader.etlDevProduct.setAffinity(attrValue);
                  }
                  else if (attrName.equals("affinityProduct")) {
                     productReader.etlDevProduct.setAffinityProduct(attrValue);
                  }
               }
               else if (eName.equals("source")) {
                  if (attrName.equals("name")) {
                     productReader.etlDevProduct.setSourceName(attrValue);
                  }
                  else if (attrName.equals("schema")) {
                     productReader.etlDevProduct.setSourceSchema(attrValue);
                  }
                  else if (attrName.equals("user")) {
                     productReader.etlDevProduct.setSourceUser(attrValue);
                  }
                  else if (attrName.equals("password")) {
                     productReader.etlDevProduct.setSourcePassword(attrValue);
                  }
                  else if (attrName.equals("port")) {
                     productReader.etlDevProduct.setSourcePortNumber(attrValue);
                  }
                  else if (attrName.equals("serverName")) {
                     productReader.etlDevProduct.setSourceServerName(attrValue);
                  }
                  else if (attrName.equals("sourceType")) {
                     productReader.etlDevProduct.setSourceType(attrValue);
                  }
               }
               else if (eName.equals("dataTable")) {

                  if (attrName.equals("code")) {
                     tableCode = "" + attrValue;
                  }

                  else if (attrName.equals("name")) {
                     tableName = "" + attrValue;
                  }
               }
               else if (eName.equals("dataColumn")) {

                  if (attrName.equals("code")) {
                     columnCode = attrValue;
                  }
                  else if (attrName.equals("name")) {
                     columnName = attrValue;
                  }
                  else if (attrName.equals("aggBehavior")) {
                     columnAggBehavior = attrValue;
                  }
                  else if (attrName.equals("dataType")) {
                     // The data type text is wrapped in a DataType; a column with no dataType
                     // attribute passes null to TargetColumn.
                     dataType = new DataType(attrValue);
                  }
                  else if (attrName.equals("dataLength")) {
                     dataLength = Integer.parseInt(attrValue);
                  }
                  else if (attrName.equals("dataPrecision")) {
                     dataPrecision = Integer.parseInt(attrValue);
                  }
                  else if (attrName.equals("dataScale")) {
                     dataScale = Integer.parseInt(attrValue);
                  }
                  else if (attrName.equals("key")) {
                     // The key attribute becomes the column's key position. Example: key="2" leads
                     // to setKey(2), and a missing key leaves -1.
                     capturedColumnPosition = Integer.parseInt(attrValue);
                  }
               }
           }

           // Table and column objects are built only after the whole attribute list has been read,
           // so the order of attributes within a tag does not matter.
           if (eName.equals("dataTable")) {

               // Replaces any earlier table in the shared field; dataColumn tags that follow
               // attach to this one.
               productReader.targetTable = new TargetTable(tableCode, tableName);
               productReader.targetTable.setDataProduct(productReader.etlDevProduct);
           }
           else if (eName.equals("dataColumn")) {
               // A dataColumn needs an earlier dataTable start tag. Without one the parse stops
               // with a SAXException, and the message is printed only when error tracing is on.
               if (productReader.targetTable == null) {
                  if (isErrorOn) {
                     function.print("RTERROR: null targetTable");
                  }
                  throw new SAXException("null targetTable");
               }

               // Example: a dataColumn tag with code="C1", name="AMOUNT", dataPrecision="10" and
               // dataScale="2" gives a column with a null data type, length 0, precision 10, scale
               // 2 and key -1.
               productReader.targetColumn = new TargetColumn(
                                  productReader.targetTable, columnCode, columnName, dataType,
                                  dataLength, dataPrecision, dataScale);
               // Every column read from the file is typed REGULAR.
               productReader.targetColumn.setColumnType("REGULAR");
               productReader.targetColumn.setAggBehavior(columnAggBehavior);
               productReader.targetColumn.setKey(capturedColumnPosition);
           }

           // Raised for every element, unknown ones included, so it stays balanced with the
           // decrease in endElement.
           fIndent += offset;

        function.exit();
       }

       /**
        * Text content is ignored; all the data comes from attributes.
        */
       public void characters(char[] ch, int start, int length) throws SAXException {  }
       public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }

       public void endElement(String uri, String loc, String raw) throws SAXException {

           String eName = loc;

           // Undoing the start-tag increase before printing makes a start tag and its end tag use
           // the same depth.
           fIndent -= offset;
           printIndent();

           if (eName.equals("dataColumn")) {
               // Adds the column built at the matching start tag. targetTable cannot be null here,
               // because startElement throws for a dataColumn when there is no table.
               productReader.targetTable.addDataColumn(productReader.targetColumn);
           }
           else if (eName.equals("dataTable")) {
               // The table reaches the product only at its end tag, after all the columns nested
               // in it have been added.
               productReader.etlDevProduct.addETLDevTable(productReader.targetTable);
           }
       }

       public void endPrefixMapping(String prefix) throws SAXException { }

       public void skippedEntity(String name) throws SAXException {  }
       public void endDocument() throws SAXException {  }
       public void notationDecl(String name, String publicId, String systemId) throws SAXException {  }

       public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
         throws SAXException { }

       // # LexicalHandler interface #
       public void startDTD(String name, String publicId, String systemId) throws SAXException {  }
       public void startEntity(String name) throws SAXException { }
       public void startCDATA() throws SAXException {  }
       public void endCDATA() throws SAXException {  }
       public void comment(char[] ch, int start, int length) throws SAXException {  }
       public void endEntity(String name) throws SAXException {  }
       public void endDTD() throws SAXException {  }

       // # DeclHandler interface #
       public void elementDecl(String name, String model) throws SAXException {  }

       public void attributeDecl(String eName, String aName, String type, String valueDefault, String value)
              throws SAXException { }

       public void internalEntityDecl(String name, String value) throws SAXException {  }
       public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException {  }

       // #ErrorHandler interface #
       public void warning(SAXParseException ex) {  }
       /**
        * Warnings and recoverable errors are dropped, and the parse continues.
        */
       public void error(SAXParseException ex) { }

       /**
        * Rethrowing ends the parse, and the exception reaches the catch in run, which passes it on.
        */
       public void fatalError(SAXParseException ex) throws SAXException { throw ex; }

       private void printIndent() {
           for (int i=0; i<fIndent; i++) {
           }
       }
   }
}
