unit Shapes;

{ Declarations of every kind (the statements: the corpus of OPParserBodiesTest).
  Fields15: the node the parse tree window (-p) opens at. }

interface

uses
  SysUtils, Classes in 'lib\Classes.pas';

const
  MaxShapes = 100;
  Title = 'Shapes' + #13#10;
  Mask: Byte = $0F or 3 shl 2;
  Primes: array[0..2] of Integer = (2, 3, 5);
  Origin: TPoint = (X: 0; Y: -1);
  Vowels = ['a', 'e', 'i'..'o'];

resourcestring
  SNoShape = 'no shape';

type
  TColor = (clRed, clGreen = 5, clBlue);
  TSmall = 1..MaxShapes;
  TColors = set of TColor;
  PInteger = ^Integer;
  TName = string[20];
  TMatrix = packed array[1..3, TColor] of Double;
  TList = array of array of string;
  TBytes = file of Byte;
  TIntFunc = function(A: Integer; const B: string = ''): Boolean of object; stdcall;
  TProc = procedure;
  TVariant = record
    Name: string;
    Fields15: Integer;
    case Kind: Integer of
      0, 1: (I: Integer);
      2: (S: string[10]; case Boolean of True: (B: Byte));
  end;
  TShape = class;
  TShapeClass = class of TShape;
  IDrawable = interface(IUnknown)
    ['{00000000-0000-0000-C000-000000000046}']
    procedure Draw(Canvas: TObject);
    function Read: Integer; safecall;
  end;
  IDisp = dispinterface
    property Count: Integer readonly dispid 1;
  end;
  TOld = object(TParent)
    Index: Integer;
    procedure Run; virtual;
  end;
  EShape = class(Exception);
  TShape = class(TInterfacedObject, IDrawable)
    FItems: array of TShape;
    FName, FDefault: string;
  private
    FColor: TColor;
    function GetItem(Index: Integer): TShape;
    procedure SetItem(Index: Integer; const Value: TShape);
    procedure WMPaint(var Msg); message WM_PAINT;
  protected
    procedure Draw(Canvas: TObject); virtual; abstract;
  public
    constructor Create(AName: string); overload;
    destructor Destroy; override;
    class function Count(out N: Integer; var Rest; Args: array of const): Integer;
    property Name: string read FName write FName stored True default 0;
    property Color: TColor index 2 read FColor nodefault;
    property Items[Index: Integer]: TShape read GetItem write SetItem; default;
    property Drawable: IDrawable read FDrawable implements IDrawable;
  published
    property Tag;
  end;

var
  Count, Total: Integer;
  Shape: TShape = nil;
  Alias: Integer absolute Count;

threadvar
  Current: TShape;

function Area(const Shape: TShape; Scale: Double = 1.0): Double; overload; cdecl;
procedure Beep; external 'user32.dll' name 'MessageBeep';
function Compare(A, B: Pointer): Integer; deprecated;

implementation

uses Math;

label 10, Done;

procedure Later; forward;

function TShape.GetItem(Index: Integer): TShape;
begin
  Result := FItems[Index];
end;

procedure TShape.SetItem(Index: Integer; const Value: TShape);
var
  I: Integer;

  procedure Inner;
  begin
    case I of
      1: begin I := 2; end;
    else
      I := 0;
    end;
  end;

begin
  try
    Inner;
  except
    on E: Exception do raise;
  end;
end;

procedure TShape.WMPaint(var Msg);
asm
  MOV EAX, 1
end;

constructor TShape.Create(AName: string);
begin
  inherited Create;
end;

destructor TShape.Destroy;
begin
end;

class function TShape.Count(out N: Integer; var Rest; Args: array of const): Integer;
begin
end;

function Area(const Shape: TShape; Scale: Double): Double;
const
  Pi2 = 2 * Pi;
begin
  Result := Pi2 * Scale;
end;

function Compare(A, B: Pointer): Integer;
begin
end;

procedure Later;
begin
end;

procedure TOld.Run;
begin
end;

procedure Beep2; external 'user32.dll' index 3;

initialization
  Count := 0;
finalization
  Shape.Free;
end.
